/*
 * Estimates what fits on the collapsed card from screen width and font scale. Every width starts
 * from cardWidthDp, which caps the screen at 420 dp and subtracts 101.
 */
package com.dordetix.liveactivity

// Works out what fits on the collapsed card from dp estimates.
internal object CardWidthEstimate {

    private const val SCREEN_MARGIN_DP = 32f

    private const val MAX_WIDTH_DP = 420

    private const val ENDS_IN_LABEL_MIN_DP = 48f

    // Whether a button of the given width fits beside the counts on the card.
    fun fitsBesideCounts(screenWidthDp: Int, countsWidthDp: Float, buttonWidthDp: Float): Boolean =
        buttonWidthDp <= cardWidthDp(screenWidthDp) - SCREEN_MARGIN_DP - countsWidthDp - 12f

    // The card's width, capped on wide screens.
    fun cardWidthDp(screenWidthDp: Int): Int = minOf(screenWidthDp, MAX_WIDTH_DP) - 101

    /**
     * Room beside the countdown, never negative; for example, a 360 dp screen at scale 1 gives 259
     * - 120 - 64 = 75 dp.
     */
    fun linkMaxWidthDp(screenWidthDp: Int, fontScale: Float): Float =
        roomBesideCountdownDp(screenWidthDp, fontScale).coerceAtLeast(0f)

    // Null when the room left beside the link is too small for the label.
    fun endsInLabelMaxWidthDp(screenWidthDp: Int, fontScale: Float, linkWidthDp: Float): Float? {
        val available = roomBesideCountdownDp(screenWidthDp, fontScale) - linkWidthDp
        // Requires at least 48 dp times the font scale, so at scale 1.5 the label needs 72 dp or
        // it is dropped.
        return if (available >= fontScale * ENDS_IN_LABEL_MIN_DP) available else null
    }

    // The countdown's reserved width scales with the font size.
    private fun roomBesideCountdownDp(screenWidthDp: Int, fontScale: Float): Float =
        cardWidthDp(screenWidthDp) - 120f - fontScale * 64f
}
