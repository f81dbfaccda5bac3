/*
 * Turns a card-art choice into a bitmap. render checks a process-wide LRU cache, and on a miss
 * asks CardArtSprites for the sprite list and hands it to draw. draw sizes a fixed dp composite at
 * the capped density, mirrors it for RTL, and clips it to a rounded corner. It then rasterizes
 * each sprite through SpriteBitmap, squeezes its horizontal position toward the end edge, and
 * applies its opacity.
 */
package com.dordetix.liveactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.LruCache
import android.view.View
import com.dordetix.R
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Renders a [CardArt] into a Bitmap — a collage of stickers (envelopes, the cat, tear-smiles,
 * emoji) shown in the card art corner. Each sticker is drawn via the shared [SpriteBitmap] and
 * placed around its own center.
 *
 * Decodes the source bitmaps once per pass. Results are cached on the rendering inputs so a
 * re-render reuses the bitmap until something changes. The composite is clipped to a rounded
 * top-end corner ([topEndCorner]).
 */
class CardArtRenderer(context: Context) {

    private val resources = context.applicationContext.resources

    /** Rasterization density, capped at 2x. */
    private val scale = min(resources.displayMetrics.density, 2f)

    private val isRtl: Boolean =
        resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    // Wider cards spread the sprites wider and slightly bigger; narrow cards squeeze the
    // horizontal spread down to at most 0.6.
    private val cardWidthDp = CardWidthEstimate.cardWidthDp(resources.configuration.screenWidthDp)
    /**
     * With a 280 dp card, (280 - 142) / 229 ≈ 0.60; at 371 dp or more it is 1, and below about 279
     * dp it clamps to 0.6.
     */
    private val squeeze = ((cardWidthDp - 142f) / 229f).coerceIn(0.6f, 1f)
    /**
     * Sizes shrink half as much as the spread: squeeze 0.6 gives a size factor of 0.8.
     */
    private val spriteSizeFactor = (1f + squeeze) / 2f

    /**
     * The sticker bitmap for [art] given the placed [textRows], mirrored for RTL. Cached on the
     * inputs that change the composite. `null` only if the drawing fails.
     */
    fun render(art: CardArt, textRows: CardTextRows): Bitmap? {
        // Scale, RTL and card width are in the key because each changes the pixels; textRows
        // contributes through its toString.
        val key = "$art-$textRows-$scale-$isRtl-$cardWidthDp"
        CACHE[key]?.let { return it }
        // Any exception in draw, including an undecodable drawable, becomes null; failures are not
        // cached, so the next call retries.
        val bitmap = runCatching { draw(CardArtSprites.forCard(art, textRows)) }
            .onFailure { Log.w("LiveActivity", "Card art $key failed", it) }
            .getOrNull() ?: return null
        CACHE.put(key, bitmap)
        return bitmap
    }

    private fun draw(sprites: List<ArtSprite>): Bitmap {
        // At scale 2 the composite is 460 x 340 px; at 1.5 it is 345 x 255.
        val cw = ceil(COMPOSITE_WIDTH_DP * scale).toInt()
        val ch = ceil(COMPOSITE_HEIGHT_DP * scale).toInt()
        var bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val decoded = mutableMapOf<ArtImage, Bitmap>()
        // For RTL, mirror the whole composite (and the clip) about its horizontal center.
        if (isRtl) canvas.scale(-1f, 1f, cw / 2f, 0f)
        canvas.clipPath(topEndCorner(cw, ch))

        for (s in sprites) {
            // This inner bitmap shadows the composite; the decoded map lets sprites sharing an
            // image decode it once.
            val bitmap = SpriteBitmap(s, scale * spriteSizeFactor) { img ->
                decoded.getOrPut(img) { decode(img) }
            }.draw()
            // Map the full-card geometry into this narrower composite (anchored at the end edge),
            // then center the transformed sticker around the mapped center.
            val x = (COMPOSITE_WIDTH_DP - (FULL_COMPOSITE_WIDTH_DP - s.centerX) * squeeze) * scale -
                bitmap.width / 2f
            // Only x is remapped: with squeeze 1 a centerX of 170 lands at 230 - 200 = 30 dp, with
            // squeeze 0.6 at 110 dp, and 370 always lands at 230.
            val y = s.centerY * scale - bitmap.height / 2f
            val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
                // Opacity 0.5 becomes alpha 128.
                alpha = (s.opacity * 255f).roundToInt()
            }
            canvas.drawBitmap(bitmap, x, y, paint)
        }
        // asShared gives an immutable bitmap backed by shared memory, and the reassignment makes
        // that the one cached and returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) bitmap = bitmap.asShared()
        // The composite's density is its own rasterization density (scale*160).
        bitmap.density = (scale * DisplayMetrics.DENSITY_DEFAULT).roundToInt()
        return bitmap
    }

    /**
     * The clip: only the top-end corner is rounded to the card radius, the other three stay
     * square. The radius is converted from the card radius in dp to composite px. RTL needs
     * nothing here since the canvas is already mirrored.
     */
    private fun topEndCorner(w: Int, h: Int): Path {
        // Dividing by density undoes the device conversion, then the capped scale is applied: 16
        // dp at density 3 is 48 px, back to 16, then 32 px at scale 2.
        val r = resources.getDimension(R.dimen.live_activity_card_radius) /
            resources.displayMetrics.density * scale
        // Only the top-right pair is rounded; under the RTL mirror that corner lands at the
        // top-left, still the end side.
        val radii = floatArrayOf(0f, 0f, r, r, 0f, 0f, 0f, 0f) // TL, TR, BR, BL x/y pairs
        return Path().apply { addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radii, Path.Direction.CW) }
    }

    private fun decode(image: ArtImage): Bitmap {
        val res = when (image) {
            ArtImage.ENVELOPE -> R.drawable.live_activity_envelope
            ArtImage.CAT -> R.drawable.live_activity_cat
            ArtImage.TEAR_SMILE -> R.drawable.live_activity_tear_smile
        }
        // A null decode becomes an exception, which render turns into a null result.
        return BitmapFactory.decodeResource(resources, res)
            ?: throw IllegalArgumentException("Undecodable $image")
    }

    private companion object {
        /** Holds up to 2 MB of composite bitmaps. */
        val CACHE = object : LruCache<String, Bitmap>(2 shl 20) {
            // Counted in bytes, the 2 shl 20 = 2,097,152 budget holds three 460 x 340 ARGB
            // composites of 625,600 bytes each.
            override fun sizeOf(key: String, value: Bitmap) = value.allocationByteCount
        }

        /** The sticker canvas in dp; `scale` rasterizes it for density. */
        const val COMPOSITE_WIDTH_DP = 230f
        const val COMPOSITE_HEIGHT_DP = 170f
        /**
         * Sprite centers are laid out against this width; draw anchors them to the end edge so 370
         * maps to 230.
         */
        const val FULL_COMPOSITE_WIDTH_DP = 370f
    }
}
