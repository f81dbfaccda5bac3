package com.dordetix.CustomModule

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Base64
import kotlin.math.roundToInt

/**
 * Draws the creator badge that overlaps a corner of the avatar on story/share
 * cards.
 *
 * The badge is a square of [SIZE_RATIO] x the avatar diameter, offset from the
 * avatar toward the requested corner by fixed fractions of the avatar diameter.
 */
internal object CreatorBadgeRenderer {

    /** Side length of the badge relative to the avatar diameter. */
    const val SIZE_RATIO = 50f / 86f

    /** Opacity of the soft drop shadow behind the badge. */
    const val SHADOW_ALPHA = 204

    /** Shadow blur radius as a fraction of the badge side. */
    const val SHADOW_BLUR_RATIO = 0.01f

    /**
     * Each ratio is a spec-point offset divided by the 86-point avatar: 56/86, -7/86, 36/86 and
     * -18/86.
     */
    internal const val LEFT_RATIO_RIGHT = 0.6511628f
    internal const val LEFT_RATIO_LEFT = -0.08139535f
    internal const val TOP_RATIO_BOTTOM = 0.41860464f
    internal const val TOP_RATIO_TOP = -0.20930232f

    /** Horizontal overhang in spec points. */
    private const val SPEC_RIGHT_OVERHANG = 20f

    /** Vertical offset in spec points; negative lifts the badge. */
    private const val SPEC_TOP_OFFSET = -18f

    /**
     * Spec avatar diameter that the offset ratios divide by. SIZE_RATIO is SPEC_BADGE over this
     * value.
     */
    private const val SPEC_AVATAR = 86f

    private const val SPEC_BADGE = 50f

    /** Default and fallback for unknown placement strings. */
    const val DEFAULT_PLACEMENT = "bottom_right"

    /** Horizontal/vertical avatar-diameter fractions for each allowed corner. */
    private val OFFSETS: Map<String, Pair<Float, Float>> = mapOf(
        "bottom_right" to (LEFT_RATIO_RIGHT to TOP_RATIO_BOTTOM),
        "bottom_left" to (LEFT_RATIO_LEFT to TOP_RATIO_BOTTOM),
        "top_right" to (LEFT_RATIO_RIGHT to TOP_RATIO_TOP),
        "top_left" to (LEFT_RATIO_LEFT to TOP_RATIO_TOP),
    )

    /**
     * Square the badge occupies: positioned relative to the avatar's top-left
     * corner, size from the ratio, and [placement] moving it to a corner by fixed
     * fractions of the diameter.
     */
    fun rectFor(centerX: Float, centerY: Float, diameter: Float, placement: String): BadgeRect {
        // Unknown placements use bottom_right. getValue cannot throw because that key is always in
        // OFFSETS.
        val (leftRatio, topRatio) = OFFSETS[placement] ?: OFFSETS.getValue(DEFAULT_PLACEMENT)
        val side = SIZE_RATIO * diameter
        // With center (500, 500), diameter 86 and bottom_right: left = 500 - 43 + 56 = 513, top =
        // 500 - 43 + 36 = 493, side = 50.
        val left = centerX - diameter / 2f + leftRatio * diameter
        val top = centerY - diameter / 2f + topRatio * diameter
        return BadgeRect(left = left, top = top, right = left + side, bottom = top + side)
    }

    /**
     * Draws the badge artwork ([badgeBase64]) at [placement] relative to the
     * avatar, with a soft drop shadow. No-op when the artwork is missing or fails
     * to decode.
     */
    fun draw(
        canvas: Canvas,
        badgeBase64: String,
        placement: String,
        centerX: Float,
        centerY: Float,
        diameter: Float
    ) {
        if (badgeBase64.isEmpty()) return
        val badge = decode(badgeBase64) ?: return

        val rect = rectFor(centerX, centerY, diameter, placement)
        // createScaledBitmap rejects a zero size, so a tiny diameter still yields a 1x1 badge.
        val side = rect.side.roundToInt().coerceAtLeast(1)
        val scaledBadge = Bitmap.createScaledBitmap(badge, side, side, true)
        // createScaledBitmap can return the same instance when the size already matches, and
        // recycling it here would break the draw below.
        if (scaledBadge !== badge) badge.recycle()

        // The shadow goes first so the badge covers it.
        drawShadow(canvas, scaledBadge, rect)
        canvas.drawBitmap(scaledBadge, rect.left, rect.top, null)
        scaledBadge.recycle()
    }

    /** Soft drop shadow cast by the badge's blurred alpha mask. */
    private fun drawShadow(canvas: Canvas, scaledBadge: Bitmap, rect: BadgeRect) {
        val blurRadius = rect.side * SHADOW_BLUR_RATIO
        // BlurMaskFilter rejects a non-positive radius, so a zero or negative diameter skips the
        // shadow.
        if (blurRadius <= 0f) return
        val shadowOffset = IntArray(2)
        val blurPaint = Paint().apply { maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL) }
        // Blurring spreads the mask past the badge bounds. extractAlpha reports that shift in
        // shadowOffset, and adding it keeps the shadow aligned under the badge.
        val shadowMask = scaledBadge.extractAlpha(blurPaint, shadowOffset)
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF000000.toInt()
            // Alpha is set after color because assigning color replaces the alpha.
            alpha = SHADOW_ALPHA
        }
        canvas.drawBitmap(
            shadowMask,
            rect.left + shadowOffset[0],
            rect.top + shadowOffset[1],
            shadowPaint
        )
        shadowMask.recycle()
    }

    /**
     * Invalid base64 throws IllegalArgumentException, and undecodable image bytes make
     * decodeByteArray return null. Both cases end as null.
     */
    private fun decode(base64: String): Bitmap? = try {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }

    /** Square the badge occupies on the canvas. */
    data class BadgeRect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
        val side: Float get() = right - left
    }
}
