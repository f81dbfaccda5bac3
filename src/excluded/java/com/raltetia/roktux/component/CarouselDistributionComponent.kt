/*
 * Renders a carousel of offers that can show several pages at once, with peek-through padding at
 * the edges and gaps between pages. Render measures an invisible copy of every page inside a
 * SubcomposeLayout, keeps the tallest height and gives that height to each real page in a
 * HorizontalPager, so all pages are the same height. Page changes made by the user go out as
 * LayoutVariantSwiped events. A change to offerState.targetOfferIndex starts an animated scroll,
 * then sends SetCurrentOffer and moves focus back to the carousel. Events from pages are passed on
 * through onEventSent.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.FirstOfferLoaded
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.LayoutVariantSwiped
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.ResponseOptionSelected
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.SetCurrentOffer
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.ViewableItemsChanged
import com.raltetia.roktux.viewmodel.layout.OfferUiState

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Uses factory to build the composable for each page, and modifierFactory to build the container
 * properties and the pager's combined modifier.
 */
internal class CarouselDistributionComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<LayoutSchemaUiModel.CarouselDistributionUiModel> {

    @Composable
    override fun Render(
        model: LayoutSchemaUiModel.CarouselDistributionUiModel,
        modifier: Modifier,
        isPressed: Boolean,
        offerState: OfferUiState,
        isDarkModeEnabled: Boolean,
        breakpointIndex: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        // The page count is lastOfferIndex plus one, so lastOfferIndex 4 gives five pages, indices
        // 0 to 4.
        val pagerState = rememberPagerState { offerState.lastOfferIndex.plus(1) }
        // Set to false while a programmatic scroll runs, so user swipes are turned off until the
        // animation ends.
        var canScroll by remember { mutableStateOf(true) }
        val focusManager = LocalFocusManager.current
        val focusRequester = remember { FocusRequester() }
        val scope = rememberCoroutineScope()
        // Holds the pager's measured width. It is 0 until the first onSizeChanged callback, so the
        // first peek-through padding is computed from 0 and then computed again once the width is
        // written.
        var viewsWidth by remember { mutableIntStateOf(0) }
        var viewsMeasureHeights by remember { mutableStateOf<List<Dp>>(emptyList()) }
        var height by remember { mutableStateOf(0.dp) }

        // viewableItems feeds the page width, the snap distance, the peek-through padding and each
        // page's offerState.
        val viewableItems = breakpointIndex.getViewableItems(model.viewableItems, offerState.lastOfferIndex)
        // Sent on every recomposition of Render, not only when the value changes.
        onEventSent(ViewableItemsChanged(viewableItems))

        val containerProperties = modifierFactory.createContainerUiProperties(
            properties = model.containerProperties,
            breakpointIndex = breakpointIndex,
            isPressed = isPressed,
        )

        // Keyed on pagerState, so this collection runs for as long as that state is in use.
        // snapshotFlow emits the current page first and then each distinct change.
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.currentPage }.collect { page -> onEventSent(LayoutVariantSwiped(page)) }
        }

        // Runs again each time the target index changes and returns early if the pager is already
        // on that page. The scroll is turned off, the pager animates, the new offer is reported,
        // scrolling is turned back on, and then focus is cleared and requested again on the
        // carousel after a 10 ms delay.
        LaunchedEffect(offerState.targetOfferIndex) {
            scope.launch {
                if (offerState.targetOfferIndex == pagerState.currentPage) return@launch
                canScroll = false
                pagerState.animateScrollToPage(offerState.targetOfferIndex)
                onEventSent(SetCurrentOffer(offerState.targetOfferIndex))
                canScroll = true
                focusManager.clearFocus(true)
                delay(10)
                focusRequester.requestFocus()
            }
        }

        // This padding is used to work out the page width below. The same call is made again for
        // the pager's contentPadding, so the measured width and the real page width match.
        val peekThroughPadding = breakpointIndex.getPeekThroughDimension(
            viewsWidth,
            model.peekThroughSizeUiModel,
            viewableItems,
        )
        val gap = containerProperties.gap ?: 0.dp
        val layoutDirection = LocalLayoutDirection.current

        // The semantics description comes from the offer state. focusRequester is attached here so
        // the focus request after a programmatic scroll lands on this container.
        val baseModifier = Modifier
            .semantics { contentDescription = offerState.getAccessibilityDescription() }
            .focusRequester(focusRequester)
            .focusable()

        Box(modifier = baseModifier, contentAlignment = Alignment.TopStart) {
            SubcomposeLayout(modifier = Modifier.fillMaxWidth()) { constraints ->
                val peekThroughDimension = peekThroughPadding.let { it.calculateStartPadding(layoutDirection) + it.calculateEndPadding(layoutDirection) }
                val peekThroughDimensionPx = peekThroughDimension.toPx()
                // Total gap space is one gap per space between visible items, so a single visible
                // item gives 0.
                val gapPaddingPx = gap.times(viewableItems.minus(1)).toPx()
                // Example: maxWidth 1000 px, 100 px of peek-through, a 16 px gap and 3 items give
                // 32 px of gaps, and (1000 - 100 - 32) / 3 = 289.33, which is truncated to 289.
                val pageSizePx = ((constraints.maxWidth - peekThroughDimensionPx - gapPaddingPx) / viewableItems).toInt()
                // Each copy is measured at exactly one page width, so the heights it reports match
                // what the pager pages will lay out.
                val pageConstraints = constraints.copy(minWidth = pageSizePx, maxWidth = pageSizePx)
                // Measure invisible copies of every page to size all pages to the tallest one
                viewsMeasureHeights = (0 until pagerState.pageCount).mapNotNull { index ->
                    subcompose(index) {
                        // Each invisible copy uses its page index as the slot id and ignores
                        // events. mapNotNull drops any index whose subcomposition has no
                        // measurable.
                        factory.CreateComposable(
                            uiModel = LayoutSchemaUiModel.MarketingUiModel(isInvisible = true),
                            modifier = Modifier,
                            isPressed = isPressed,
                            offerState = offerState.copy(currentOfferIndex = index, viewableItems = viewableItems),
                            isDarkModeEnabled = isDarkModeEnabled,
                            breakpointIndex = breakpointIndex,
                        ) {}
                    }.firstOrNull()?.measure(pageConstraints)?.height?.toDp()
                }
                // The tallest copy sets the height given to every real page. With no pages it is
                // 0.dp.
                height = viewsMeasureHeights.maxOrNull() ?: 0.dp

                // The pager uses pagerState as its slot id, which keeps it apart from the integer
                // slot ids of the invisible copies.
                val pagerPlaceable = subcompose(pagerState) {
                    val combinedModifier = modifierFactory.createModifier(
                        modifiers = model.ownModifiers,
                        transitions = model.conditionalTransitionModifiers,
                        breakpointIndex = breakpointIndex,
                        isPressed = isPressed,
                        isDarkModeEnabled = isDarkModeEnabled,
                        offerState = offerState,
                    )
                        .then(modifier)
                        .onSizeChanged { viewsWidth = it.width }

                    // The fling snaps at most viewableItems pages per gesture. User swiping
                    // follows canScroll.
                    HorizontalPager(
                        state = pagerState,
                        modifier = combinedModifier,
                        contentPadding = breakpointIndex.getPeekThroughDimension(
                            viewsWidth,
                            model.peekThroughSizeUiModel,
                            viewableItems,
                        ),
                        pageSize = carouselPageSize(viewableItems),
                        pageSpacing = containerProperties.gap ?: 0.dp,
                        verticalAlignment = BiasAlignment.Vertical(containerProperties.alignmentBias),
                        flingBehavior = PagerDefaults.flingBehavior(
                            state = pagerState,
                            pagerSnapDistance = PagerSnapDistance.atMost(viewableItems),
                        ),
                        userScrollEnabled = canScroll,
                    ) { index ->
                        factory.CreateComposable(
                            uiModel = LayoutSchemaUiModel.MarketingUiModel(),
                            modifier = Modifier.height(height),
                            isPressed = isPressed,
                            offerState = offerState.copy(currentOfferIndex = index, viewableItems = viewableItems),
                            isDarkModeEnabled = isDarkModeEnabled,
                            breakpointIndex = breakpointIndex,
                        ) { event ->
                            scope.launch {
                                // Page events are forwarded from a coroutine in the remembered
                                // scope, not directly from the callback.
                                when (event) {
                                    is ResponseOptionSelected -> {
                                        // When only one item is visible, ResponseOptionSelected is
                                        // sent with sentSlotId set to true. Otherwise it is sent
                                        // unchanged.
                                        if (viewableItems == 1) {
                                            onEventSent(event.copy(sentSlotId = true))
                                        } else {
                                            onEventSent(event)
                                        }
                                    }

                                    else -> {
                                        onEventSent(event)
                                    }
                                }
                            }
                        }
                    }
                }.first().measure(constraints)

                // The layout takes the pager's measured size, and placeRelative places the pager
                // at the start edge for the current layout direction.
                layout(width = pagerPlaceable.width, height = pagerPlaceable.height) {
                    pagerPlaceable.placeRelative(0, 0)
                }
            }

            // Keyed on Unit, so FirstOfferLoaded is sent once, when this content first enters
            // composition.
            LaunchedEffect(Unit) {
                onEventSent(FirstOfferLoaded)
            }
        }
    }
}
