/*
 * Renders a single sprite into its own bitmap. The canvas origin is moved to the centre, rotated
 * and optionally mirrored, and the image and/or emoji is drawn centred on that origin. A blur pass
 * may then replace the result. draw() is the only entry point, and the helpers rely on the canvas
 * transform it sets up.
 */
package com.dordetix.liveactivity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.ceil

/**
 * Rasterizes one [ArtSprite] onto a transparent square bitmap: rotation about
 * the centre, mirror, `image` assets and painted emoji with a glow, then an
 * optional blur.
 */
internal class SpriteBitmap(
    private val sprite: ArtSprite,
    private val scale: Float,
    private val imageOf: (ArtImage) -> Bitmap,
) {
    /**
     * Side length of the drawn image in raster px. The emoji text size uses size * scale without
     * zoom.
     */
    private val contentSize: Float = sprite.size * sprite.zoom * scale

    /** Draw the sprite into a square large enough for its rotated content, glow and blur. */
    fun draw(): Bitmap {
        // The square must hold the content at any rotation (1.42 covers the √2 diagonal), plus
        // glow, a fixed 4 px margin and twice the blur on each side. For example, size 40, zoom 1,
        // scale 2, an emoji and no blur give 2 * (13 + 4) * 2 + 80 * 1.42 = 181.6, so the side is
        // 182 px.
        val side =
            ceil(
                2 * (glowRadius() + 4f + sprite.blur * 2f) * scale +
                    contentSize * 1.42f,
            ).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(side / 2f, side / 2f)
        canvas.rotate(sprite.rotation)
        // Mirroring after rotation flips the sprite about its own rotated vertical axis.
        if (sprite.isMirrored) canvas.scale(-1f, 1f)
        sprite.image?.let { drawImage(canvas, imageOf(it)) }
        sprite.emoji?.let { drawEmoji(canvas, it) }
        return if (sprite.blur > 0f) {
            SpriteBlur.blurred(bitmap, sprite.blur * scale)
        } else {
            bitmap
        }
    }

    private fun drawImage(
        canvas: Canvas,
        image: Bitmap,
    ) {
        val half = contentSize / 2f
        canvas.drawBitmap(image, null, RectF(-half, -half, half, half), Paint(Paint.FILTER_BITMAP_FLAG))
    }

    private fun drawEmoji(
        canvas: Canvas,
        emoji: String,
    ) {
        val paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = sprite.size * scale
                textAlign = Paint.Align.CENTER
            }
        // Shifts the baseline by half of ascent plus descent, so the glyph is vertically centred
        // on the origin.
        val baseline = -(paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
        // The first pass draws the emoji with a glow shadow offset 4 scaled px downward. The
        // strong glow then redraws it on top with a tighter shadow that has no offset.
        paint.setShadowLayer(GLOW_RADIUS * scale, 0f, scale * 4f, EMOJI_SHINE)
        canvas.drawText(emoji, 0f, baseline, paint)
        if (sprite.hasStrongGlow) {
            paint.setShadowLayer(EMOJI_STRONG_GLOW_RADIUS * scale, 0f, 0f, EMOJI_SHINE)
            canvas.drawText(emoji, 0f, baseline, paint)
        }
    }

    private fun glowRadius(): Float = if (sprite.emoji != null) GLOW_RADIUS else 0f

    private companion object {
        const val GLOW_RADIUS = 13f
        const val EMOJI_STRONG_GLOW_RADIUS = 6f
        const val EMOJI_SHINE = -892900
    }
}
