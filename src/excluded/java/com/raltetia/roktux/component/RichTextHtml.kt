/*
 * Turns an HTML string into a Compose AnnotatedString. HtmlCompat parses the markup in compact
 * mode, and each supported Android span becomes a SpanStyle or a link annotation over the same
 * character range. The plain text first gets the general transform, and each link range is then
 * transformed again with the link transform. Every style and link uses offsets taken from the
 * parsed Spanned, so the text that is appended later must keep the same length for those ranges to
 * line up.
 */
package com.raltetia.roktux.component

import android.graphics.Typeface
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import com.raltetia.modelmapper.uimodel.TextUiTransform
import java.util.Locale

@Composable
@Suppress("LongMethod")
internal fun asHTML(
    html: String,
    fontSize: TextUnit,
    style: SpanStyle,
    textTransform: TextUiTransform?,
    linkTextTransform: TextUiTransform?,
    onUrlSelected: (String) -> Unit
): AnnotatedString {
    val builder = AnnotatedString.Builder()
    val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    // Asking for Any returns every span kind, and kinds not matched below fall to the else branch
    // and add nothing.
    val list = spanned.getSpans(0, spanned.length, Any::class.java)
    // The whole text is transformed first, and each link's range then gets the link transform on
    // top.
    var txtMutated = spanned.toString().getTransformText(textTransform)

    // Bullet spans are dropped, so list items keep their text but lose their bullet marker.
    list.filter { it !is BulletSpan }.forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)

        // Only a link's text is additionally transformed with the link transform
        val replacementString = txtMutated.substring(start, end)
        // For example, with the text "Go home", a link over 3..7 and an Uppercase link transform,
        // "home" becomes "HOME" and txtMutated becomes "Go HOME".
        val transformedText = if (span is URLSpan) replacementString.getTransformText(linkTextTransform) else replacementString
        txtMutated = txtMutated.replaceRange(start, end, transformedText).toString()

        val spanStyle = when (span) {
            is RelativeSizeSpan -> span.spanStyle(fontSize)
            is StyleSpan -> span.spanStyle()
            is UnderlineSpan -> span.spanStyle()
            is BackgroundColorSpan -> span.spanStyle()
            is ForegroundColorSpan -> span.spanStyle()
            is StrikethroughSpan -> span.spanStyle()
            is SuperscriptSpan -> span.spanStyle()
            is SubscriptSpan -> span.spanStyle()
            is URLSpan -> {
                val url = span.url
                // The link does not open the URL itself; a tap calls onUrlSelected, and the branch
                // returns null so no extra SpanStyle is added for that range.
                val link = LinkAnnotation.Url(
                    url = url,
                    styles = TextLinkStyles(style = style),
                    linkInteractionListener = { onUrlSelected(span.url) }
                )
                builder.addLink(link = link, start = start, end = end)
                null
            }
            else -> null
        }
        // Ranges are recorded before the text exists, so they apply to the transformed text
        // appended below.
        spanStyle?.let { builder.addStyle(it, start, end) }
    }

    builder.append(text = txtMutated)
    return builder.toAnnotatedString()
}

/**
 * Any other style value, such as normal, yields null, and that span is skipped.
 */
private fun StyleSpan.spanStyle(): SpanStyle? = when (style) {
    Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
    Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
    Typeface.BOLD_ITALIC -> SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
    else -> null
}

private fun SuperscriptSpan.spanStyle(): SpanStyle =
    SpanStyle(baselineShift = BaselineShift.Superscript)

private fun SubscriptSpan.spanStyle(): SpanStyle = SpanStyle(baselineShift = BaselineShift.Subscript)

private fun ForegroundColorSpan.spanStyle(): SpanStyle = SpanStyle(
    color = Color(foregroundColor),
)

private fun BackgroundColorSpan.spanStyle(): SpanStyle = SpanStyle(
    background = Color(backgroundColor),
)

/**
 * Scales the body font size, so 16sp with sizeChange 1.5 gives 24sp.
 */
private fun RelativeSizeSpan.spanStyle(fontSize: TextUnit): SpanStyle = SpanStyle(
    fontSize = (fontSize.value * sizeChange).sp
)

private fun UnderlineSpan.spanStyle(): SpanStyle = SpanStyle(
    textDecoration = TextDecoration.Underline,
)

private fun StrikethroughSpan.spanStyle(): SpanStyle = SpanStyle(
    textDecoration = TextDecoration.LineThrough,
)

/**
 * A null transform returns the text unchanged; Capitalize splits on single spaces, so "hello
 * world" becomes "Hello  World", and it only title-cases first characters that are lowercase,
 * using the default locale, while Uppercase uses the root locale.
 */
private fun String.getTransformText(
    textTransform: TextUiTransform?,
): String = textTransform?.let {
    when (it) {
        TextUiTransform.Capitalize -> this.split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
            }
        }

        TextUiTransform.Lowercase -> this.lowercase()
        TextUiTransform.Uppercase -> this.uppercase(Locale.ROOT)
        TextUiTransform.None -> this
    }
} ?: this
