package com.raltetia.common.api

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * A data class representing a custom Typeface font with metadata.
 *
 * Each item includes the font's PostScript name, weight, and style.
 *
 * @property fontPostScriptName The PostScript name of the Typeface font
 * @property fontWeight The font weight
 * @property fontStyle The font style
 */
public data class TypefaceFontItem(
    val fontPostScriptName: String,
    val fontWeight: FontWeight,
    val fontStyle: FontStyle
)
