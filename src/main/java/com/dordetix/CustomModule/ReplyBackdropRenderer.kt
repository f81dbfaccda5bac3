package com.dordetix.CustomModule

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Renders the share-reply backdrop: the style's backdrop image scaled to the
 * fixed 1080x1920 canvas, the NGL logo pinned above the footer, and the footer
 * text drawn on top.
 */
internal class ReplyBackdropRenderer(private val context: Context) {

    /**
     * Returns the composed backdrop as a JPEG base64 string, or null when the
     * spec has no backdrop or the backdrop image can't be loaded.
     */
    fun render(spec: ShareStyleSpec, anonymousNglFooterText: String): String? {
        val backdrop = spec.replyBackdrop ?: return null
        val bitmap = loadBackdrop(backdrop) ?: return null

        val canvas = Canvas(bitmap)
        // The logo is drawn before the footer so the footer text stays on top.
        drawLogo(canvas)
        AnonymousNglFooter.draw(
            context = context,
            canvas = canvas,
            text = anonymousNglFooterText,
            color = spec.footerColor,
            centerY = FOOTER_CENTER_Y,
        )

        // The bitmap is recycled in finally, so it is freed even if encoding throws.
        return try {
            encodeJpegBase64(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Loads the backdrop as a mutable bitmap of canvas size. Returns null when
     * the image can't be loaded.
     */
    private fun loadBackdrop(source: StyleImageSource): Bitmap? {
        val bitmap = source.load(context, true) ?: return null
        // Images already at 1080x1920 skip scaling. All other sizes are stretched to exactly
        // 1080x1920 without keeping the aspect ratio.
        val scaled = if (bitmap.width == CANVAS_WIDTH && bitmap.height == CANVAS_HEIGHT) {
            bitmap
        } else {
            scaleToCanvas(bitmap)
        }
        // Immutable bitmaps are copied so the canvas can draw on them.
        return if (scaled.isMutable) scaled else scaled.copy(Bitmap.Config.ARGB_8888, true).also {
            scaled.recycle()
        }
    }

    /** NGL logo asset centered horizontally above the footer. */
    private fun drawLogo(canvas: Canvas) {
        val logo = try {
            context.assets.open(LOGO_ASSET).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        } ?: return

        val width = LOGO_WIDTH_PX
        // The height keeps the logo's aspect ratio. A 308x100 logo becomes 154x50.
        val height = (width * logo.height.toFloat() / logo.width).toInt()
        // (1080 - 154) / 2 = 463, so the logo spans x 463 to 617.
        val left = (CANVAS_WIDTH - width) / 2
        val right = left + width
        val bottom = LOGO_BOTTOM_Y
        // The logo is laid out upward from a fixed bottom edge at 1728, which stays clear of the
        // footer text centered at 1782.
        val top = bottom - height
        canvas.drawBitmap(logo, null, Rect(left, top, right, bottom), Paint(Paint.FILTER_BITMAP_FLAG))
        logo.recycle()
    }

    private fun scaleToCanvas(source: Bitmap): Bitmap {
        val scaled = Bitmap.createScaledBitmap(source, CANVAS_WIDTH, CANVAS_HEIGHT, true)
        // Same-instance guard: createScaledBitmap may return the source unchanged.
        if (scaled !== source) source.recycle()
        return scaled
    }

    private fun encodeJpegBase64(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
        // NO_WRAP keeps the base64 output on one line with no embedded newlines.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        private const val CANVAS_WIDTH = 1080
        private const val CANVAS_HEIGHT = 1920

        // Fixed canvas geometry: footer text center and the logo's bottom edge.
        private const val FOOTER_CENTER_Y = 1782f
        private const val LOGO_BOTTOM_Y = 1728
        private const val LOGO_WIDTH_PX = 154
        private const val LOGO_ASSET = "share-v2/ngl_logo.webp"
        private const val JPEG_QUALITY = 92
    }
}
