/*
 * Bundles a Compose TextStyle with text, a transform and a line limit, all compared by value.
 * equals compares value as stored, independently of textTransform.
 */
package com.raltetia.modelmapper.uimodel

import androidx.compose.ui.text.TextStyle

class TextStyleUiState(
    val textStyle: TextStyle,
    val value: String,
    val textTransform: TextUiTransform,
    val lineLimit: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextStyleUiState) return false

        if (textStyle != other.textStyle) return false
        if (value != other.value) return false
        if (textTransform != other.textTransform) return false
        if (lineLimit != other.lineLimit) return false

        return true
    }

    override fun hashCode(): Int {
        var result = textStyle.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + textTransform.hashCode()
        // lineLimit is already an Int, so it is added directly; for example, a result of 10 with
        // lineLimit 3 gives 31*10+3 = 313.
        result = 31 * result + lineLimit
        return result
    }

    override fun toString(): String {
        return "TextStyleUiState(textStyle=$textStyle, value=$value, textTransform=$textTransform, lineLimit=$lineLimit)"
    }
}
