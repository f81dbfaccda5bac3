/*
 * Enum of image scaling modes, serialized by their lowercase names.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("UndocumentedPublicClass")
@Serializable
enum class ImageScale(private val string: String) {
    /**
     * Each SerialName matches the constructor string, so JSON holds crop, fit or fill.
     */
    @SerialName("crop")
    Crop("crop"),

    @SerialName("fit")
    Fit("fit"),

    @SerialName("fill")
    Fill("fill")
}
