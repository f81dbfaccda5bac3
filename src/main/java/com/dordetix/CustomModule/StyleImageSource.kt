package com.dordetix.CustomModule

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import org.json.JSONObject

/**
 * A reference to an image a render loads itself: either a name inside the app's `share-v2`
 * assets or an absolute file path. Every renderer decodes through [load].
 */
sealed class StyleImageSource {
    /** `share-v2/<name>` in the app's assets. */
    data class Asset(val name: String) : StyleImageSource()

    /** An absolute file path on the device. */
    data class File(val path: String) : StyleImageSource()

    /**
     * Decodes the image, downsampled by a power of two until it fits [MAX_DECODED_PIXELS].
     * Returns null on any failure (missing asset, unreadable file, corrupt data, oversized image),
     * so the caller can supply its own fallback.
     */
    fun load(context: Context, mutable: Boolean = false): Bitmap? = try {
        // Read the declared dimensions first so oversized images are refused before any pixels
        // are decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        /**
         * With inJustDecodeBounds this pass returns no bitmap and only fills outWidth/outHeight.
         * If the stream can't be read, the sizes stay non-positive, and the check below returns
         * null.
         */
        decode(context, bounds)
        val width = bounds.outWidth.toLong()
        val height = bounds.outHeight.toLong()
        /**
         * The declared cap is 64 times the decoded cap. A subsample of at most 8 per side (64 in
         * area) is therefore always enough to fit.
         */
        if (width <= 0 || height <= 0 || width * height > MAX_DECLARED_PIXELS) {
            null
        } else {
            BitmapFactory.Options().apply {
                inMutable = mutable
                // The result is always a power of two, which BitmapFactory honours exactly.
                inSampleSize = sampleSizeFor(width * height)
            }.let { decode(context, it) }
        }
    } catch (error: Throwable) {
        null
    }

    private fun decode(context: Context, options: BitmapFactory.Options): Bitmap? = when (this) {
        is Asset -> context.assets.open("share-v2/$name").use {
            BitmapFactory.decodeStream(it, null, options)
        }
        is File -> BitmapFactory.decodeFile(path, options)
    }

    companion object {
        /** Largest pixel count a decoded image may have (a 3840×2160 frame). */
        private const val MAX_DECODED_PIXELS = 3840L * 2160L

        /** Images beyond this are refused outright, even when subsampling would make them fit. */
        private const val MAX_DECLARED_PIXELS = MAX_DECODED_PIXELS * 64

        private fun sampleSizeFor(declaredPixels: Long): Int {
            var sample = 1
            // Example: 8000×6000 is 48,000,000 pixels. Sample 2 gives 12,000,000, still over
            // 8,294,400. Sample 4 gives 3,000,000, so 4 is returned.
            while (declaredPixels / (sample.toLong() * sample) > MAX_DECODED_PIXELS) {
                sample *= 2
            }
            return sample
        }

        /** Parses `{ kind: "asset" | "file", name? , path? }` from the JS side. */
        fun parse(json: JSONObject): StyleImageSource = when (val kind = json.getString("kind")) {
            "asset" -> Asset(json.getString("name"))
            "file" -> File(json.getString("path"))
            else -> throw IllegalArgumentException("unknown image kind '$kind'")
        }
    }
}
