/*
 * Blurs a bitmap as raw ARGB ints. Pixels are premultiplied, run through three
 * horizontal-then-vertical box-blur pairs of the same radius, then unpremultiplied into a new
 * bitmap. Premultiplying first weights each colour by its alpha, so transparent pixels add no
 * colour to the halo.
 */
package com.dordetix.liveactivity

import android.graphics.Bitmap
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Sprite blur approximating a gaussian with three separable box-blur passes.
 *
 *  - Edges use a transparent extension: samples outside the bitmap count as 0.
 *  - Color is processed premultiplied and un-premultiplied afterwards for stable
 *    translucent halos.
 */
internal object SpriteBlur {
    /** Blur [source] by [radiusPixels] raster px; returns [source] itself when the rounded radius is below 1. */
    fun blurred(
        source: Bitmap,
        radiusPixels: Float,
    ): Bitmap {
        val radius = radiusPixels.roundToInt()
        if (radius < 1) return source
        val width = source.width
        val height = source.height
        val size = width * height
        // The two buffers ping-pong: each horizontal pass writes scratch from work, and each
        // vertical pass writes work from scratch. The final result therefore always lands in work.
        val work = IntArray(size)
        val scratch = IntArray(size)
        source.getPixels(work, 0, width, 0, 0, width, height)
        premultiply(work)
        repeat(3) {
            boxBlur(work, scratch, width, height, radius, horizontal = true)
            boxBlur(scratch, work, width, height, radius, horizontal = false)
        }
        unpremultiply(work)
        // When the radius is at least 1 a new bitmap is returned, and the source is not written
        // to.
        return Bitmap.createBitmap(work, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * One sliding-window box-blur pass over all ARGB channels at once; samples
     * beyond the edges count as transparent.
     */
    private fun boxBlur(
        from: IntArray,
        into: IntArray,
        width: Int,
        height: Int,
        radius: Int,
        horizontal: Boolean,
    ) {
        // A line is a row in horizontal passes and a column in vertical ones; step is the index
        // distance between neighbours along it.
        val lines = if (horizontal) height else width
        val alongCount = if (horizontal) width else height
        val step = if (horizontal) 1 else width
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            val base = if (horizontal) line * width else line
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            // Starting radius before the line primes the running sums. Each step adds the sample
            // entering at i + radius and drops the one leaving at i - radius - 1, so at index i
            // the sums cover i - radius through i + radius.
            for (i in -radius until alongCount + radius) {
                if (i + radius < alongCount) {
                    val p = from[base + (i + radius) * step]
                    a += p ushr 24
                    r += (p shr 16) and 0xFF
                    g += (p shr 8) and 0xFF
                    b += p and 0xFF
                }
                if (i - radius - 1 >= 0) {
                    val p = from[base + (i - radius - 1) * step]
                    a -= p ushr 24
                    r -= (p shr 16) and 0xFF
                    g -= (p shr 8) and 0xFF
                    b -= p and 0xFF
                }
                // Dividing by the full window even near the edges is what makes missing samples
                // count as zero. For example, with radius 2 (window 5), index 0 sums only three
                // pixels, so opaque edge pixels give alpha 255 * 3 / 5 = 153.
                if (i in 0 until alongCount) {
                    into[base + i * step] = ((a / window) shl 24) or
                        ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                }
            }
        }
    }

    private fun premultiply(pixels: IntArray) {
        for (index in pixels.indices) {
            val pixel = pixels[index]
            val alpha = pixel ushr 24
            // Integer division truncates; for example, red 200 at alpha 128 becomes 200 * 128 /
            // 255 = 100.
            val red = ((pixel shr 16) and 0xFF) * alpha / 255
            val green = ((pixel shr 8) and 0xFF) * alpha / 255
            val blue = (pixel and 0xFF) * alpha / 255
            pixels[index] = (alpha shl 24) or (red shl 16) or (green shl 8) or blue
        }
    }

    private fun unpremultiply(pixels: IntArray) {
        for (index in pixels.indices) {
            val pixel = pixels[index]
            val alpha = pixel ushr 24
            // Zero alpha would divide by zero, so such a pixel becomes fully transparent black.
            if (alpha == 0) {
                pixels[index] = 0
                continue
            }
            // Reverses the premultiply, with min keeping each channel at most 255. Truncation
            // loses a little: red 100 at alpha 128 gives 199, not the original 200.
            val red = min(255, ((pixel shr 16) and 0xFF) * 255 / alpha)
            val green = min(255, ((pixel shr 8) and 0xFF) * 255 / alpha)
            val blue = min(255, (pixel and 0xFF) * 255 / alpha)
            pixels[index] = (alpha shl 24) or (red shl 16) or (green shl 8) or blue
        }
    }
}
