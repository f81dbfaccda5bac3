/*
 * A float size tagged as percentage or fixed; instances compare by identity.
 */
package com.raltetia.modelmapper.uimodel

sealed class PeekThroughSizeUiModel(val value: Float) {
    class Percentage(value: Float) : PeekThroughSizeUiModel(value)
    class Fixed(value: Float) : PeekThroughSizeUiModel(value)
}
