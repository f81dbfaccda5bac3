/*
 * Passes the pager's scroll flag, settled page and current page to the swipe tracker and sends any
 * swipe it reports as a user interaction for the given offer. The tracker needs one call while
 * scrolling and one after scrolling stops before it reports anything.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import com.raltetia.roktux.event.RoktUserInteractionAction
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalFoundationApi::class)
internal class RenderSwipeEffect(
    private val swipeTracker: CatalogImageGallerySwipeTracker,
    private val isScrollInProgress: Boolean,
    private val pagerState: PagerState,
    private val offerState: OfferUiState,
    private val onEventSent: (LayoutEvent) -> Unit
) {
    suspend fun CoroutineScope.invoke() {
        // A null result, from a scroll still running or one ending on its start page or a marked
        // target, sends nothing.
        swipeTracker.onPagerScrollChanged(
            isScrollInProgress = isScrollInProgress,
            settledPage = pagerState.settledPage,
            currentPage = pagerState.currentPage
        )?.let { action: RoktUserInteractionAction ->
            CatalogImageGalleryComponent.sendUserInteraction(
                onEventSent = onEventSent,
                offerState = offerState,
                action = action
            )
        }
    }
}
