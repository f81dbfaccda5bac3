/*
 * Shows a grouped distribution of offers as a NavHost whose MarketingScreen route holds a column
 * of viewableItems marketing items, each item getting an offer index counted from the screen's
 * start offer. When targetOfferIndex changes after the first composition, the container fades out
 * and takes focus. The fade's completion callback swaps the screen to the target offer, reports
 * SetCurrentOffer and sets the state back to Show. Child events go on to onEventSent. A missing
 * ViewModelStoreOwner or a failing setViewModelStore reports a UiException and returns before
 * anything is drawn.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.compose.runtime.saveable.rememberSaveable
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.GroupedDistributionUiModel
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.MarketingUiModel
import com.raltetia.modelmapper.uimodel.TransitionUiModel
import com.raltetia.roktux.component.LayoutVariants.MarketingScreen
import com.raltetia.roktux.utils.AnimationState
import com.raltetia.roktux.utils.fadeInOutAnimationModifier
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.FirstOfferLoaded
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.ResponseOptionSelected
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.SetCurrentOffer
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.UiException
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.ViewableItemsChanged
import com.raltetia.roktux.viewmodel.layout.OfferUiState

internal class GroupedDistributionComponent(
    val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<GroupedDistributionUiModel> {
    @Composable
    override fun Render(
        model: GroupedDistributionUiModel,
        modifier: Modifier,
        isPressed: Boolean,
        offerState: OfferUiState,
        isDarkModeEnabled: Boolean,
        breakpointIndex: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        val navController = rememberNavController()
        // Keyed on currentOfferIndex, so the start route is rebuilt whenever the current offer
        // changes, not on every recomposition.
        val startDestination = remember(offerState.currentOfferIndex) {
            MarketingScreen(offerState.currentOfferIndex)
        }

        var animationState by remember { mutableStateOf(AnimationState.Show) }
        val focusRequester = remember { FocusRequester() }

        // Held with rememberSaveable so the flag survives recreation. The effect's first run only
        // clears it, so the initial targetOfferIndex never starts a fade.
        var isFirstOfferAnimation by rememberSaveable { mutableStateOf(true) }
        offerState.targetOfferIndex.also {
            // Reruns once for each new targetOfferIndex value, so an offer change starts exactly
            // one fade-out.
            LaunchedEffect(it) {
                if (!isFirstOfferAnimation) {
                    animationState = AnimationState.Hide
                    // Focus moves to the container because the focusRequester is attached to its
                    // modifier chain below.
                    focusRequester.requestFocus()
                } else {
                    isFirstOfferAnimation = false
                }
            }
        }

        // The result is used as an item count, both for repeat and as each item's totalOffers.
        val viewableItems = getViewableItems(breakpointIndex, model.viewableItems, offerState.lastOfferIndex)

        // Reported only when the count changes, not on every recomposition.
        LaunchedEffect(viewableItems) {
            onEventSent(ViewableItemsChanged(viewableItems))
        }

        val newOwner = LocalViewModelStoreOwner.current
        if (newOwner == null) {
            onEventSent(
                UiException(
                    IllegalStateException("NavHost requires a ViewModelStoreOwner to be provided via LocalViewModelStoreOwner"),
                    true
                )
            )
            // Returning here keeps NavHost and the FirstOfferLoaded effect from running without a
            // ViewModelStore.
            return
        }

        try {
            navController.setViewModelStore(newOwner.viewModelStore)
        } catch (e: Exception) {
            onEventSent(UiException(e, true))
            return
        }

        val componentModifier: Modifier = modifierFactory.createModifier(
            ownModifiers = model.ownModifiers,
            conditionalProperties = model.conditionalTransitionModifiers,
            breakpointIndex = breakpointIndex,
            isPressed = isPressed,
            isDarkModeEnabled = isDarkModeEnabled,
            offerState = offerState,
        )

        // Only a FadeInOutTransition supplies a duration, and it is halved: 600 becomes 300. Any
        // other transition or a null duration gives 0.
        val groupedDistributionModifier = componentModifier
            .fadeInOutAnimationModifier(
                animationState,
                (model.transition as? TransitionUiModel.FadeInOutTransition)?.duration?.div(
                    2
                ) ?: 0
            ) {
                // Popping before navigating keeps the back stack from growing with each offer
                // change.
                navController.popBackStack()
                navController.navigate(MarketingScreen(offerState.targetOfferIndex))
                onEventSent(SetCurrentOffer(offerState.targetOfferIndex))
                // Resetting to Show lets the next targetOfferIndex change trigger a new Hide.
                animationState = AnimationState.Show
            }
            .animateContentSize()
            .then(modifier)
            .semantics {
                // Recomputed from offerState on each recomposition, so the description follows the
                // current offer.
                contentDescription = offerState.getAccessibilityDescription()
            }
            .focusRequester(focusRequester)
            .focusable()

        // Both transitions are None, so the only visible change between offers is the fade from
        // the modifier.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = groupedDistributionModifier,
            enterTransition = {
                EnterTransition.None
            },
            exitTransition = {
                ExitTransition.None
            }
        ) {
            // The route's offerIndex comes from the navigated MarketingScreen, not from
            // offerState, so it reflects the screen being shown.
            composable<MarketingScreen> { backStackEntry ->
                val screen = backStackEntry.toRoute<MarketingScreen>()
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each item sees an offer index shifted by its position. With offerIndex 4 and
                    // viewableItems 3, the items get offers 4, 5 and 6, each with totalOffers 3.
                    repeat(viewableItems) { index ->
                        factory.CreateComposable(
                            model = MarketingUiModel(),
                            modifier = Modifier,
                            isPressed = isPressed,
                            offerState = offerState.copy(
                                currentOfferIndex = screen.offerIndex + index,
                                totalOffers = viewableItems
                            ),
                            isDarkModeEnabled = isDarkModeEnabled,
                            breakpointIndex = breakpointIndex,
                            onEventSent = { newEvent ->
                                // A single visible offer makes its selected response the primary one
                                if (newEvent is ResponseOptionSelected && viewableItems == 1) {
                                    // copy changes only isPrimaryButton and keeps the other fields
                                    // of the selected event.
                                    onEventSent(newEvent.copy(isPrimaryButton = true))
                                } else {
                                    onEventSent(newEvent)
                                }
                            }
                        )
                    }
                }
            }
        }

        // The Unit key makes this run once, after the first composition that gets past the
        // ViewModelStoreOwner checks.
        LaunchedEffect(Unit) {
            onEventSent(FirstOfferLoaded)
        }
    }
}
