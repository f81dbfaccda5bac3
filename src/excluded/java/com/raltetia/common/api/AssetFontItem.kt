/*
 * Describes one font file stored in app assets by its path, weight and style.
 */
package com.raltetia.common.api

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

public data class AssetFontItem(
    val assetPath: String,
    val fontWeight: FontWeight,
    val fontStyle: FontStyle
)
