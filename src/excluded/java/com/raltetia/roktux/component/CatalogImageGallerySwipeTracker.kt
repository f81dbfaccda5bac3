/*
 * Turns pager scroll updates into at most one swipe action per scroll. Callers mark the target
 * pages of programmatic scrolls beforehand; a scroll that settles on a marked page is not
 * reported, and that mark is then cleared. The start page is recorded on the first in-progress
 * update and reset once scrolling stops.
 */
package com.raltetia.roktux.component

import com.raltetia.roktux.event.RoktUserInteractionAction

class CatalogImageGallerySwipeTracker {
    private var scrollStartPage: Int? = null
    private var explicitNavigationTargetPage: Int? = null
    private var stateSyncTargetPage: Int? = null

    fun markExplicitNavigationTarget(targetPage: Int) {
        explicitNavigationTargetPage = targetPage
    }

    fun markStateSyncTarget(targetPage: Int) {
        stateSyncTargetPage = targetPage
    }

    fun onPagerScrollChanged(
        isScrollInProgress: Boolean,
        settledPage: Int,
        currentPage: Int
    ): RoktUserInteractionAction? {
        if (isScrollInProgress) {
            if (scrollStartPage == null) {
                // Only the first in-progress update sets the start, so later updates in the same
                // scroll don't move it.
                scrollStartPage = settledPage
            }
            return null
        }

        // Scrolls that land on a programmatic navigation target are not reported as swipes.
        val startPage = scrollStartPage
        val action = when {
            startPage == null -> {
                null
            }

            currentPage == startPage -> {
                null
            }

            currentPage == explicitNavigationTargetPage -> {
                null
            }

            currentPage == stateSyncTargetPage -> {
                null
            }

            // Example: start 1 and current 3 gives MainImageSwipeLeft; start 1 and current 0 gives
            // MainImageSwipeRight.
            currentPage > startPage -> RoktUserInteractionAction.MainImageSwipeLeft

            else -> RoktUserInteractionAction.MainImageSwipeRight
        }

        scrollStartPage = null
        // Only marks equal to the landed page are cleared, so a mark for another page stays
        // pending.
        clearConsumedTargets(currentPage)
        return action
    }

    private fun clearConsumedTargets(currentPage: Int) {
        if (explicitNavigationTargetPage == currentPage) {
            explicitNavigationTargetPage = null
        }
        if (stateSyncTargetPage == currentPage) {
            stateSyncTargetPage = null
        }
    }
}
