/*
 * Estimates the collapsed card's content height against a 48 dp budget.
 */
package com.dordetix.liveactivity

// Whether the title fits above the rows on the collapsed card, estimated from line heights.
internal object CollapsedCardHeight {

    fun fitsSecondLine(fontScale: Float): Boolean {
        // At scale 1 this is 18.62 + 8 + 1 + 15.96 = 43.58 and fits; at scale 1.2 it is about 50.5
        // and does not.
        val used = maxOf(18f, lineHeightDp(14f, fontScale)) +
            8f +
            1f +
            lineHeightDp(12f, fontScale)
        return used <= 48f
    }

    // Estimated height of one line of text at the given size.
    private fun lineHeightDp(textSizeSp: Float, fontScale: Float): Float =
        textSizeSp * fontScale * 1.33f
}
