/*
 * Moves the pager to the selected page when it is elsewhere, marking that page on the swipe
 * tracker before scrolling so the tracker does not report the resulting settle as a swipe.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalFoundationApi::class)
internal class RenderScrollToPageEffect(
    private val pagerState: PagerState,
    private val selectedPage: Int,
    private val swipeTracker: CatalogImageGallerySwipeTracker
) {
    suspend fun CoroutineScope.invoke() {
        if (pagerState.currentPage != selectedPage) {
            swipeTracker.markStateSyncTarget(selectedPage)
            pagerState.requestScrollToPage(selectedPage)
        }
    }
}
