package com.dordetix.CustomModule

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Base64

import java.io.ByteArrayOutputStream

import kotlin.math.roundToInt

/**
 * Renders the V2 share asset onto a 1125×1992 canvas: background, headline
 * layer, profile picture circle with optional Creator Badge, and footer.
 */
class ShareAssetRendererV2(private val context: Context) {

    /**
     * Created on first use, so renders that never reach the headline step don't construct the
     * headline renderer.
     */
    private val headlineRenderer: V2HeadlineRenderer by lazy {
        V2HeadlineRenderer(context)
    }

    /**
     * @param spec the resolved style spec (drives the headline + chrome colours)
     * @param userProfilePicBase64 raw user profile picture (for blurred background)
     * @param filterPicBase64 the user-chosen background, already filtered
     * @param localizedPrompt the prompt text to render
     * @param enforceTextCase passed to the headline renderer
     * @param anonymousNglFooterText pre-resolved footer string, or empty
     * when no footer should be drawn.
     * @param anonymousNglFooterCenterY >0 = vertical center of the footer
     * in canvas pixels; otherwise no footer is drawn.
     * @param badgeArtworkBase64 pre-rendered Creator Badge PNG
     * (base64), or blank when no badge will be stamped. Drawn straddling
     * the pfp circle when [hasProfilePic] is true.
     * @param badgePlacement passed through to the Creator Badge renderer.
     * @param hasProfilePic false = no pfp was resolved. The pfp circle and
     * creator badge are skipped; the rest still renders normally.
     * @return base64 JPEG string, or null if rendering fails
     */
    fun render(
        spec: ShareStyleSpec,
        userProfilePicBase64: String,
        filterPicBase64: String,
        localizedPrompt: String,
        enforceTextCase: Boolean,
        anonymousNglFooterText: String,
        anonymousNglFooterCenterY: Float,
        badgeArtworkBase64: String,
        badgePlacement: String,
        hasProfilePic: Boolean
    ): String? {
        val composed = renderBitmap(
            spec,
            userProfilePicBase64,
            filterPicBase64,
            localizedPrompt,
            enforceTextCase,
            anonymousNglFooterText,
            anonymousNglFooterCenterY,
            badgeArtworkBase64,
            badgePlacement,
            hasProfilePic
        ) ?: return null

        // Encode before recycling, because compress reads the bitmap's pixels. The bitmap is owned
        // here and freed whether or not encoding produced bytes.
        val encoded = encodeJpegBase64(composed)
        composed.recycle()
        return encoded
    }

    /**
     * Bitmap-only variant of [render]; returns the composed canvas bitmap,
     * or null if rendering fails.
     */
    fun renderBitmap(
        spec: ShareStyleSpec,
        userProfilePicBase64: String,
        filterPicBase64: String,
        localizedPrompt: String,
        enforceTextCase: Boolean,
        anonymousNglFooterText: String,
        anonymousNglFooterCenterY: Float,
        badgeArtworkBase64: String,
        badgePlacement: String,
        hasProfilePic: Boolean
    ): Bitmap? {
        // Decoded first so a bad filter picture fails before the full-size canvas is allocated.
        // Every later early return must recycle this bitmap.
        val filterImage = decodeBase64Bitmap(filterPicBase64) ?: return null

        val composed = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(composed)

        // 1) Background — variant is sealed; branches are exhaustive.
        when (val bg = spec.background) {
            is StyleBackground.BlurredProfilePicture -> {
                // False means the pfp is empty or undecodable; without a background the whole
                // render is abandoned.
                if (!drawLegacyBlurredBackground(canvas, userProfilePicBase64)) {
                    filterImage.recycle()
                    return null
                }
            }
            is StyleBackground.Image -> {
                // Style reference image, scaled to the canvas size.
                val raw = bg.source.load(context) ?: run {
                    filterImage.recycle()
                    return null
                }
                val scaled = scaleToCanvas(raw)
                canvas.drawBitmap(scaled, 0f, 0f, null)
                // scaleToCanvas may return raw itself. Freeing raw only when distinct keeps the
                // next line from recycling the same bitmap twice.
                if (scaled !== raw) raw.recycle()
                scaled.recycle()
            }
        }

        // 2) User's chosen background — scaled to 1125×1992 (full-bleed),
        //    with the headline drawn over it.
        val scaledFilter = scaleToCanvas(filterImage)
        val textLayer = headlineRenderer.draw(scaledFilter, localizedPrompt, spec, enforceTextCase)
        // Same identity rule as the background: filterImage is freed here only if scaling produced a
        // new bitmap, otherwise scaledFilter's recycle covers it.
        if (scaledFilter !== filterImage) filterImage.recycle()
        scaledFilter.recycle()
        // The text layer is drawn over the background already on the canvas.
        canvas.drawBitmap(textLayer, 0f, 0f, null)
        textLayer.recycle()

        // 4) Creator Badge artwork + pfp ring overlay, centered horizontally at x=562.5.
        //    Skipped when no pfp was resolved or the pfp data is empty.
        if (hasProfilePic && userProfilePicBase64.isNotEmpty()) {
            val hasBadge = badgeArtworkBase64.isNotEmpty()
            // Both sizes share the same circle centre: 360 + 240/2 = 480 and 336 + 288/2 = 480, so
            // adding a badge grows the circle without moving it.
            val pfpSize = if (hasBadge) PFP_DIAMETER_BADGED_PX else PFP_DIAMETER_PX
            val pfpTop = if (hasBadge) PFP_TOP_BADGED_PX else PFP_TOP_PX

            drawPfpCircle(
                canvas,
                userProfilePicBase64,
                spec.profilePictureRingColor,
                pfpSize,
                pfpTop
            )

            if (hasBadge) {
                val center = (pfpTop + pfpSize / 2f)
                // The badge centre matches the pfp circle: x = 1125/2 = 562.5, y = 480.
                CreatorBadgeRenderer.draw(
                    canvas, badgeArtworkBase64, badgePlacement,
                    IMAGE_WIDTH / 2f, center, pfpSize.toFloat()
                )
            }
        }

        // Anonymous-NGL footer, drawn only when there is text and a center Y,
        // in the spec's footer colour.
        if (anonymousNglFooterText.isNotEmpty()) {
            // Zero or negative center Y means no footer, even when text is present.
            if (anonymousNglFooterCenterY > 0f) {
                AnonymousNglFooter.draw(
                    context, canvas, anonymousNglFooterText,
                    spec.footerColor, anonymousNglFooterCenterY
                )
            }
        }

        return composed
    }

    // MARK: - Helpers

    /**
     * The legacy "blurred profile picture" preset: a runtime blur of the raw
     * pfp, aspect-filled to the canvas and drawn at reduced alpha.
     */
    private fun drawLegacyBlurredBackground(canvas: Canvas, userProfilePicBase64: String): Boolean {
        if (userProfilePicBase64.isEmpty()) return false
        // An empty or undecodable pfp returns false so the caller can abort.
        val pfp = decodeBase64Bitmap(userProfilePicBase64) ?: return false
        val blurred = blur(pfp)
        if (blurred !== pfp) pfp.recycle()
        val resized = resizeAspectFill(blurred, IMAGE_WIDTH, IMAGE_HEIGHT)
        if (resized !== blurred) blurred.recycle()
        // 200 of 255 alpha, about 78% opacity.
        val paint = Paint().apply { alpha = LEGACY_BG_ALPHA }
        canvas.drawBitmap(resized, 0f, 0f, paint)
        resized.recycle()
        return true
    }

    private fun decodeBase64Bitmap(base64: String): Bitmap? {
        return try {
            // Malformed base64 throws IllegalArgumentException and non-image bytes make
            // decodeByteArray return null; both end as null.
            val data = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(data, 0, data.size)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    private fun scaleToCanvas(source: Bitmap): Bitmap {
        // Returns the source itself when it is already canvas-sized, so callers must compare
        // identity before recycling. Other sizes are stretched, not aspect-preserved.
        if (source.width == IMAGE_WIDTH && source.height == IMAGE_HEIGHT) return source
        return Bitmap.createScaledBitmap(source, IMAGE_WIDTH, IMAGE_HEIGHT, /* filter = */ true)
    }

    private fun resizeAspectFill(source: Bitmap, targetW: Int, targetH: Int): Bitmap {
        // The larger ratio makes both sides cover the target. Example: 1000×1000 gives scale
        // 1.992, 1992×1992, then cropW = 433, cropH = 0.
        val scale = maxOf(targetW / source.width.toFloat(), targetH / source.height.toFloat())
        val scaledW = (source.width * scale).toInt()
        val scaledH = (source.height * scale).toInt()
        val scaled = Bitmap.createScaledBitmap(source, scaledW, scaledH, /* filter = */ true)

        val cropW = (scaledW - targetW) / 2
        val cropH = (scaledH - targetH) / 2
        // The coerce calls keep the crop inside the scaled bitmap when truncation leaves it a
        // pixel short of the target.
        val cropped = Bitmap.createBitmap(
            scaled,
            cropW.coerceAtLeast(0),
            cropH.coerceAtLeast(0),
            targetW.coerceAtMost(scaledW),
            targetH.coerceAtMost(scaledH)
        )
        if (cropped !== scaled) scaled.recycle()
        return cropped
    }

    /** Heavy blur used by the legacy "blurred profile picture" background. */
    @SuppressWarnings("deprecation")
    private fun blur(source: Bitmap): Bitmap {
        // Upscaled by 1.01 without filtering, e.g. 500×500 becomes 505×505. The next line takes a
        // source-sized crop of it as the output bitmap; below about 50px a side the size stays, and
        // both are the source itself.
        val scaled = Bitmap.createScaledBitmap(
            source,
            (source.width * BITMAP_SCALE).roundToInt(),
            (source.height * BITMAP_SCALE).roundToInt(),
            /* filter = */ false
        )
        val blurred = Bitmap.createBitmap(scaled, 0, 0, source.width, source.height)

        // RenderScript is deprecated but still used for the blur here.
        val rs = RenderScript.create(context)
        val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val input = Allocation.createFromBitmap(rs, scaled)
        val output = Allocation.createFromBitmap(rs, blurred)
        // ScriptIntrinsicBlur accepts radii up to 25, so this is the strongest single pass.
        blurScript.setRadius(BLUR_RADIUS)
        blurScript.setInput(input)
        blurScript.forEach(output)
        output.copyTo(blurred)

        if (scaled !== source) scaled.recycle()
        // Destroying the context releases its native resources. The source stays owned by the
        // caller.
        rs.destroy()
        return blurred
    }

    /**
     * Draws the pfp as a ringed circle of the given diameter, centered
     * horizontally on the canvas, with its top at the given y.
     */
    private fun drawPfpCircle(
        canvas: Canvas,
        pfpBase64: String,
        ringColor: Int,
        diameter: Int,
        top: Int
    ) {
        // An undecodable pfp draws no circle, but the caller still stamps the badge.
        val original = decodeBase64Bitmap(pfpBase64) ?: return
        val squared = centerCropSquare(original)
        if (squared !== original) original.recycle()
        // Example: 400×600 is cropped to 400×400 at y = 100, then scaled to the diameter.
        val resized = Bitmap.createScaledBitmap(squared, diameter, diameter, /* filter = */ true)
        if (resized !== squared) squared.recycle()

        val circular = circularize(resized, ringColor)
        resized.recycle()

        val x = (IMAGE_WIDTH - circular.width) / 2f
        canvas.drawBitmap(circular, x, top.toFloat(), null)
        circular.recycle()
    }

    private fun centerCropSquare(source: Bitmap): Bitmap {
        val side = minOf(source.width, source.height)
        if (source.width == side && source.height == side) return source
        val x = (source.width - side) / 2
        val y = (source.height - side) / 2
        return Bitmap.createBitmap(source, x, y, side, side)
    }

    private fun circularize(source: Bitmap, ringColor: Int): Bitmap {
        val size = source.width
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val rect = Rect(0, 0, size, size)
        val oval = RectF(rect)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        // The opaque oval must be drawn first: SRC_IN then keeps source pixels only where this
        // mask exists.
        canvas.drawOval(oval, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, rect, rect, paint)

        // Ring stroke in the spec's ring colour, inset by half its width so
        // it stays inside the bitmap.
        val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = ringColor
            strokeWidth = PFP_STROKE_PX
        }
        // The stroke is centred on its path, so a 4px inset puts the 8px ring's outer edge on the
        // bitmap edge.
        val ringInset = PFP_STROKE_PX / 2f
        val ringRect = RectF(ringInset, ringInset, size - ringInset, size - ringInset)
        canvas.drawOval(ringRect, ringPaint)

        return output
    }

    private fun encodeJpegBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // JPEG drops alpha, so areas left transparent come out opaque.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos)
        // NO_WRAP yields a single line with no embedded newlines.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        private const val IMAGE_WIDTH = 1125
        private const val IMAGE_HEIGHT = 1992
        private const val BITMAP_SCALE = 1.01f
        private const val BLUR_RADIUS = 25f
        private const val LEGACY_BG_ALPHA = 200
        private const val JPEG_QUALITY = 100

        // Pfp circle diameter and top on the 1125x1992 share canvas
        // when no Creator Badge is stamped.
        private const val PFP_DIAMETER_PX = 240
        private const val PFP_TOP_PX = 360

        // Pfp circle diameter and top when a Creator Badge is stamped.
        private const val PFP_DIAMETER_BADGED_PX = 288
        private const val PFP_TOP_BADGED_PX = 336

        // Ring stroke width in pixels on the 1125x1992 share canvas.
        private const val PFP_STROKE_PX = 8f
    }
}
