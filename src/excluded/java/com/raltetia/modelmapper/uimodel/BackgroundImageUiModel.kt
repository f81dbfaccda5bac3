/*
 * Bundles a background image source with its Compose alignment and ContentScale, marked @Immutable
 * for recomposition.
 */
package com.raltetia.modelmapper.uimodel

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale

@Immutable
internal data class BackgroundImageUiModel(
    val url: ThemeColorUiModel,
    val position: Alignment,
    val scaleType: ContentScale,
)
