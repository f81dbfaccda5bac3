/*
 * Lists the layout and styling values a modifier model exposes: background, size and its bounds,
 * padding, margin and offset, shadow, blur, border and Z rotation. Being sealed, its
 * implementations must sit in this module and package. Many size and effect values are nullable,
 * while theme colors, padding and the border width list are not.
 */
package com.raltetia.modelmapper.uimodel

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import kotlinx.collections.immutable.ImmutableList

internal sealed interface BaseModifierProperties {
    val backgroundImage: BackgroundImageUiModel
    val backgroundColor: ThemeColorUiModel
    /**
     * A plain Compose Color kept beside the theme-based backgroundColor, and nullable.
     */
    val backgroundColorState: Color?
    val width: WidthUiModel
    val height: HeightUiModel
    val maxWidth: Dp?
    val maxHeight: Dp?
    val minWidth: Dp?
    val minHeight: Dp?
    val padding: PaddingValues
    val offset: DpOffset?
    val margin: PaddingValues
    val shadowBlurRadius: Dp?
    val shadowOffset: DpOffset?
    val shadowColor: ThemeColorUiModel
    val shadowSpreadRadius: Float?
    val blurRadius: Float?
    val borderColor: ThemeColorUiModel
    val borderWidth: ImmutableList<Float>
    val borderRadius: Dp?
    val borderStyle: BorderStyleUiModel
    val borderUseTopCornerRadius: Boolean?
    val rotateZ: Float?
}
