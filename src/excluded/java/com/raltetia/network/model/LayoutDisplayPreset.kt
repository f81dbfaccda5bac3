/*
 * Enumerates the layout display presets and maps each one to an upper-case wire string through
 * SerialName.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class LayoutDisplayPreset(private val string: String) {
    /**
     * The constant names differ in case from the wire text, so SerialName alone controls the
     * serialized form.
     */
    @SerialName("FULLSCREEN")
    FullScreen("FULLSCREEN"),

    @SerialName("EMBEDDED")
    Embedded("EMBEDDED"),

    @SerialName("BOTTOMSHEET")
    BottomSheet("BOTTOMSHEET")
}
