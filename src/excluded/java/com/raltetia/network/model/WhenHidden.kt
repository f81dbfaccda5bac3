/*
 * Serializable enum with two values, each encoded as the string given in its SerialName
 * annotation.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WhenHidden(private val string: String) {
    @SerialName("visually")
    Visually("visually"),

    @SerialName("functionally")
    Functionally("functionally"),
}
