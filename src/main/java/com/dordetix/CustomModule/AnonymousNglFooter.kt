package com.dordetix.CustomModule

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint

/**
 * Draws the centered footer text on share cards. The text comes from the
 * caller; only the font and the canvas position are decided here.
 */
internal object AnonymousNglFooter {

    /** Footer text size in pixels on the 1080x1920 canvas. */
    const val DEFAULT_TEXT_SIZE_PX = 38f

    const val DEFAULT_COLOR = 0xFFFFFFFF.toInt()

    /** Bundled Graphik Semibold font asset. */
    private const val FONT_ASSET = "fonts/Graphik-Semibold.ttf"

    private var cachedTypeface: Typeface? = null

    /**
     * Draws [text] horizontally centered on the canvas, vertically centered at
     * [centerY]. No-op for an empty [text].
     */
    fun draw(
        context: Context,
        canvas: Canvas,
        text: String,
        color: Int,
        centerY: Float,
        textSize: Float = DEFAULT_TEXT_SIZE_PX
    ) {
        if (text.isEmpty()) return

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.textSize = textSize
            typeface = typefaceFor(context)
            // With CENTER alignment, drawText treats x as the text's midpoint, which is why x is
            // half the canvas width.
            textAlign = Paint.Align.CENTER
        }

        val x = canvas.width / 2f
        // Ascent is negative and descent positive, so subtracting half their sum puts the middle
        // of the glyph box on centerY. With ascent -36 and descent 10, baseline = centerY + 13.
        val baseline = centerY - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
        canvas.drawText(text, x, baseline, paint)
    }

    /** Loads the footer font once; falls back to the default bold typeface. */
    private fun typefaceFor(context: Context): Typeface {
        // The fallback typeface is cached too, so a failed asset load is never retried.
        cachedTypeface?.let { return it }
        val typeface = runCatching {
            Typeface.createFromAsset(context.assets, FONT_ASSET)
        }.getOrNull() ?: Typeface.DEFAULT_BOLD
        cachedTypeface = typeface
        return typeface
    }
}
