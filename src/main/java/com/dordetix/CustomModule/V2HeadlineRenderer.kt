package com.dordetix.CustomModule

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import java.util.Locale

/**
 * Draws the v2 headline over a backdrop bitmap and returns the composed bitmap.
 */
class V2HeadlineRenderer(private val context: Context) {
    /**
     * Only successful loads are cached, so a font that fails to load is retried on every draw.
     */
    private val typefaceCache = HashMap<String, Typeface>()

    fun draw(filter: Bitmap, prompt: String, spec: ShareStyleSpec, enforceTextCase: Boolean): Bitmap {
        val result = Bitmap.createBitmap(filter.width, filter.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(filter, 0f, 0f, null)

        // The typeface coverage check further down runs on this case-transformed text, not on the
        // raw prompt.
        val text = if (enforceTextCase) applyCase(prompt, spec.textCase) else prompt
        val textPaint = buildTextPaint(spec, text)
        val maxWidth = filter.width - HORIZONTAL_MARGIN_PX * 2
        // lineHeight is scaled like fontSize. When it is null, the layout keeps the font's natural
        // spacing.
        val lineHeightPx = spec.lineHeight?.times(HEADLINE_TEXT_SCALE)
        val layout = buildLayoutWithFit(text, textPaint, maxWidth, lineHeightPx)

        // The text box grows upward from the vertical middle, but its top never goes above
        // MIN_HEADLINE_TOP.
        val anchorTop = filter.height / 2f - layout.height
        val top = anchorTop.coerceAtLeast(MIN_HEADLINE_TOP)
        // This always equals HORIZONTAL_MARGIN_PX, because maxWidth is the width minus both
        // margins.
        val left = (filter.width - maxWidth) / 2f

        canvas.save()
        canvas.translate(left, top)
        layout.draw(canvas)
        canvas.restore()
        return result
    }

    /**
     * Auto-fit: when a headline needs more than [MAX_LINES] lines, shrink the font step by step
     * down to [MIN_FONT_SCALE].
     */
    private fun buildLayoutWithFit(
        text: String,
        paint: TextPaint,
        maxWidth: Int,
        lineHeightPx: Float?,
    ): StaticLayout {
        val originalSize = paint.textSize
        var scale = 1f
        // Steps go 1.0, 0.95, 0.90 and so on toward MIN_FONT_SCALE. The layout at MIN_FONT_SCALE
        // is returned even if it still has more than MAX_LINES lines.
        while (scale > MIN_FONT_SCALE) {
            paint.textSize = originalSize * scale
            val candidate = buildLayout(text, paint, maxWidth, lineHeightPx)
            if (candidate.lineCount <= MAX_LINES) {
                return candidate
            }
            scale -= FONT_SCALE_STEP
        }

        paint.textSize = originalSize * MIN_FONT_SCALE
        return buildLayout(text, paint, maxWidth, lineHeightPx)
    }

    private fun buildTextPaint(spec: ShareStyleSpec, text: String): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        // `opacity` is folded into the alpha of the text color.
        color = Color.argb(
            (Color.alpha(spec.textColor) * spec.opacity).toInt().coerceIn(0, 255),
            Color.red(spec.textColor),
            Color.green(spec.textColor),
            Color.blue(spec.textColor),
        )
        // Spec sizes are in design units; the output is drawn at HEADLINE_TEXT_SCALE times that.
        textSize = spec.fontSize * HEADLINE_TEXT_SCALE
        if (spec.letterSpacing != 0f) {
            letterSpacing = spec.letterSpacing
        }
        spec.shadow?.let {
            setShadowLayer(
                (it.blurRadius * HEADLINE_TEXT_SCALE).coerceAtLeast(0.01f),
                it.offsetX * HEADLINE_TEXT_SCALE,
                it.offsetY * HEADLINE_TEXT_SCALE,
                it.color,
            )
        }
        typeface = resolveTypefaceForText(spec.font, text)
    }

    private fun resolveTypeface(font: StyleFont?): Typeface {
        if (font == null) {
            return Typeface.DEFAULT
        }
        val cacheKey = font.cacheKey()
        typefaceCache[cacheKey]?.let { return it }
        val loaded = font.load(context)
        if (loaded != null) {
            typefaceCache[cacheKey] = loaded
            return loaded
        }
        // A family font that fails to load falls back to the system family of that name.
        return (font as? StyleFont.Family)?.let { Typeface.create(it.family, Typeface.NORMAL) }
            ?: Typeface.DEFAULT
    }

    /**
     * Keeps the declared typeface only when it has a glyph for every non-whitespace code point
     * of the text; otherwise falls back to DEFAULT.
     */
    private fun resolveTypefaceForText(font: StyleFont?, text: String): Typeface {
        val resolved = resolveTypeface(font)
        // Identity check: DEFAULT means no font or a failed load, and it needs no glyph probe.
        if (resolved === Typeface.DEFAULT) {
            return resolved
        }
        val probe = Paint().apply { typeface = resolved }
        // Checking by code point tests a surrogate pair, such as an emoji, as one glyph.
        val covered = text.codePoints().allMatch {
            Character.isWhitespace(it) || probe.hasGlyph(String(Character.toChars(it)))
        }
        return if (covered) resolved else Typeface.DEFAULT
    }

    private fun buildLayout(
        text: String,
        paint: TextPaint,
        maxWidth: Int,
        lineHeightPx: Float?,
    ): StaticLayout {
        val builder = StaticLayout
            .Builder
            .obtain(text, 0, text.length, paint, maxWidth)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            // Placement is computed by this renderer, so no extra font padding.
            .setIncludePad(false)
        val spacing = if (lineHeightPx != null) {
            val metrics = paint.fontMetrics
            // Extra spacing is the target line height minus the natural height. Example:
            // lineHeight 40 → 120 px; with a natural 100 px, each line gets +20. A negative result
            // tightens the lines.
            lineHeightPx - (metrics.descent - metrics.ascent + metrics.leading)
        } else {
            0f
        }
        builder.setLineSpacing(spacing, 1f)
        return builder.build()
    }

    private fun applyCase(text: String, textCase: TextCase): String = when (textCase) {
        // Locale.ROOT keeps the case mapping the same on every device locale.
        TextCase.UPPERCASE -> text.uppercase(Locale.ROOT)
        TextCase.LOWERCASE -> text.lowercase(Locale.ROOT)
        TextCase.AS_IS -> text
    }

    companion object {
        private const val MAX_LINES = 3
        private const val HORIZONTAL_MARGIN_PX = 80
        private const val MIN_HEADLINE_TOP = 660f
        private const val HEADLINE_TEXT_SCALE = 3f
        private const val FONT_SCALE_STEP = 0.05f
        private const val MIN_FONT_SCALE = 0.65f
    }
}
