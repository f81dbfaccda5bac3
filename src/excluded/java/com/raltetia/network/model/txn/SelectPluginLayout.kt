/*
 * Holds a plugin layout decoded by kotlinx.serialization; every field defaults to null, so absent
 * JSON keys still decode.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SelectPluginLayout(
    val id: String? = null,
    val name: String? = null,
    @SerialName("target_element_selector")
    val targetElementSelector: String? = null,
    val config: SelectPluginConfig? = null
)
