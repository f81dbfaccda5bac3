package com.dordetix.CustomModule

import android.content.Context
import android.graphics.Typeface
import org.json.JSONObject

/**
 * The custom style's font: either a font file on disk or a typeface named by family.
 */
sealed class StyleFont {
    /** A font file at [path]. */
    data class File(val path: String) : StyleFont()

    /** A typeface by family name. */
    data class Family(val family: String) : StyleFont()

    /** Stable cache-key string identifying this font. */
    fun cacheKey(): String =
        when (this) {
            is File -> "file:$path"
            is Family -> "family:$family"
        }

    /**
     * Loads this font's [Typeface], or null when it can't be loaded. A [File] is read from its
     * path; a [Family] is looked up in [ShareStyleFontRegistrar] first, then in the bundled assets.
     */
    fun load(context: Context): Typeface? =
        when (this) {
            is File -> loadTypefaceOrNull(path)

            is Family -> registeredTypeface(this) ?: bundledTypeface(this, context)
        }

    /** The typeface [ShareStyleFontRegistrar] holds for this family, or null. */
    private fun registeredTypeface(family: StyleFont.Family): Typeface? =
        ShareStyleFontRegistrar.typefaceFor(family.family)

    /**
     * The font bundled as `assets/fonts/<family>.ttf` or `.otf`, tried in that order; null when
     * neither loads.
     */
    private fun bundledTypeface(
        family: StyleFont.Family,
        context: Context,
    ): Typeface? {
        // When both files exist, the .ttf one is used.
        for (ext in arrayOf("ttf", "otf")) {
            try {
                // A missing asset throws a RuntimeException. The first extension that loads is
                // returned.
                return Typeface.createFromAsset(context.assets, "fonts/${family.family}.$ext")
            } catch (_: RuntimeException) {
                // This extension isn't present — try the next.
            }
        }
        return null
    }

    companion object {
        /** Parses the JSON-object `font` field of a `ShareStyleSpec`; null when the style has no font. */
        fun parse(json: JSONObject?): StyleFont? {
            if (json == null) {
                return null
            }

            // optString gives "" for a missing key, so an empty path counts as absent. A non-empty
            // path wins over family.
            val path = json.optString("path")
            if (path.isNotEmpty()) {
                return File(path = path)
            }

            val family = json.optString("family")
            // An object with neither key is treated the same as no font at all.
            return if (family.isNotEmpty()) Family(family = family) else null
        }
    }
}
