/*
 * Describes a plugin layout record for kotlinx serialization, with every field optional.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let input that lacks a key still decode; the key target_element_selector fills
 * targetElementSelector.
 */
@Serializable
data class SelectPluginLayout(
    val id: String? = null,
    val name: String? = null,
    @SerialName("target_element_selector")
    val targetElementSelector: String? = null,
    val config: SelectPluginConfig? = null
)
