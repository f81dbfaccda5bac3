/*
 * Models a width as one of three serializable variants, which polymorphic serialization tells
 * apart by the serial names given below.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class DimensionWidthValue {

    @Serializable
    @SerialName("fixed")
    public data class Fixed(val value: Float) : DimensionWidthValue()

    @Serializable
    @SerialName("fit")
    public data class Fit(val value: DimensionWidthFitValue) : DimensionWidthValue()

    /**
     * Percentage holds a raw Float with no range check here.
     */
    @Serializable
    @SerialName("percentage")
    public data class Percentage(val value: Float) : DimensionWidthValue()
}
