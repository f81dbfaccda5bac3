package com.dordetix.CustomModule

import android.graphics.Color
import android.graphics.Typeface
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * The share style spec, parsed from a JSON string. Colors arrive as `#rrggbbaa` hex and parse
 * to ARGB ints in [parseRgbaHex]. Classes are `data` so specs compare by value.
 */

/** Size multiplier from Figma pixels to output canvas pixels. */
const val FIGMA_TO_CANVAS_SCALE = 3f

/** Loads [path], or null when the file is missing, unparsable or yields the default typeface. */
fun loadTypefaceOrNull(path: String): Typeface? =
    try {
        val file = File(path)
        // A directory or missing path gives null without reading. A result equal to
        // Typeface.DEFAULT counts as a failed load, so the caller can apply its own fallback.
        if (file.isFile) Typeface.createFromFile(file)?.takeIf { it != Typeface.DEFAULT } else null
    } catch (_: RuntimeException) {
        // An unreadable font file throws a RuntimeException, which is reported as null instead of
        // failing the render.
        null
    }

/**
 * Parses `#rrggbbaa` (or `#rrggbb`) → the ARGB int Android expects (`0xAARRGGBB`). Throws on an
 * unparseable color.
 */
fun parseRgbaHex(hex: String): Int {
    // Surrounding whitespace and the leading '#' are both optional.
    val digits = hex.trim().removePrefix("#")
    return when (digits.length) {
        // Six digits carry no alpha, so the color comes out fully opaque.
        6 -> Color.parseColor("#$digits")
        // The input puts alpha last, but Color.parseColor wants it first: "#ff000080" becomes
        // "#80ff0000", red at about half opacity.
        8 -> Color.parseColor("#${digits.substring(6, 8)}${digits.substring(0, 6)}")
        else -> throw IllegalArgumentException("unparseable color '$hex'")
    }
}

data class ShareStyleSpec(
    val label: String,
    val font: StyleFont?,
    /** In Figma pixels. */
    val fontSize: Float,
    /** In Figma pixels; null when the spec has none. */
    val lineHeight: Float?,
    val textColor: Int,
    val textCase: TextCase,
    /** Defaults to 0 when absent. */
    val letterSpacing: Float,
    /** Defaults to 1 when absent. */
    val opacity: Float,
    val shadow: StyleShadow?,
    val footerColor: Int,
    val profilePictureRingColor: Int,
    val background: StyleBackground,
    val replyBackdrop: StyleImageSource?,
) {
    companion object {
        /** Parses the spec JSON; null for an unreadable spec. */
        fun parse(json: String): ShareStyleSpec? =
            try {
                // Malformed JSON, a missing required key and a wrongly typed value all throw
                // JSONException, caught below.
                val o = JSONObject(json)
                ShareStyleSpec(
                    label = o.getString("label"),
                    font = StyleFont.parse(o.optJSONObject("font")),
                    fontSize = o.getDouble("fontSize").toFloat(),
                    lineHeight = o.optDoubleOrNull("lineHeight"),
                    textColor = parseRgbaHex(o.getString("textColor")),
                    textCase = TextCase.parse(o.getString("textCase")),
                    letterSpacing = o.optDouble("letterSpacing", 0.0).toFloat(),
                    opacity = o.optDouble("opacity", 1.0).toFloat(),
                    shadow = StyleShadow.parse(o.optJSONObject("shadow")),
                    footerColor = parseRgbaHex(o.getString("footerColor")),
                    profilePictureRingColor = parseRgbaHex(o.getString("profilePictureRingColor")),
                    background = StyleBackground.parse(o.getJSONObject("background")),
                    replyBackdrop = o.optJSONObject("replyBackdrop")?.let { StyleImageSource.parse(it) },
                )
            } catch (_: JSONException) {
                null
            } catch (_: IllegalArgumentException) {
                // Bad color strings from parseRgbaHex land here, since Color.parseColor's failures
                // are IllegalArgumentExceptions.
                null
            }
    }
}

/**
 * Both an absent key and an explicit JSON null give null. A non-numeric value throws
 * JSONException, which makes the whole spec unreadable.
 */
private fun JSONObject.optDoubleOrNull(key: String): Float? =
    if (isNull(key) || !has(key)) null else getDouble(key).toFloat()
