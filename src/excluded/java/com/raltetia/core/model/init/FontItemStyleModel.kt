/*
 * Maps each font style to its lowercase text form, held in value.
 */
package com.raltetia.core.model.init

internal enum class FontItemStyleModel(val value: String) {
    Normal("normal"),
    Italic("italic"),
    Bold("bold"),
}
