/*
 * Describes one font by its PostScript name, with its weight and style.
 */
package com.raltetia.common.api

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

public data class FontItem(val fontPostscriptName: String, val fontWeight: FontWeight, val fontStyle: FontStyle)
