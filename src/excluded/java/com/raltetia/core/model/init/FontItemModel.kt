/*
 * Describes a font by name, URL, style, weight and optional PostScript name, with hand-written
 * equality and hashing over all five fields.
 */
package com.raltetia.core.model.init

internal data class FontItemModel(
    val fontName: String,
    val fontUrl: String,
    val fontStyle: FontItemStyleModel,
    val fontWeight: String,
    val fontPostScriptName: String?,
) {
    /**
     * The style adds its class name's hash, which is the same for every constant, so style never
     * changes the hash; equals still tells styles apart.
     */
    override fun hashCode(): Int {
        return (
            (
                ((fontName.hashCode() * 31 + fontUrl.hashCode()) * 31 + fontWeight.hashCode()) * 31 +
                    (fontPostScriptName?.hashCode() ?: 0)
                ) * 31 +
                fontStyle.javaClass.toString().hashCode()
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (FontItemModel::class.java != other?.javaClass) return false

        other as FontItemModel

        if (fontName != other.fontName) return false
        if (fontUrl != other.fontUrl) return false
        // Identity comparison works because each enum constant is a single instance.
        if (fontStyle !== other.fontStyle) return false
        if (fontWeight != other.fontWeight) return false
        if (fontPostScriptName != other.fontPostScriptName) return false
        return true
    }
}
