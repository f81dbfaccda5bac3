/*
 * Serializable record with a required attributeId, plus a label, options and string metadata that
 * fall back to null or empty when absent.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
public data class NetworkCatalogItemGroupAttribute(
    val attributeId: String,
    val label: String? = null,
    val options: List<NetworkCatalogItemGroupOption> = emptyList(),
    val metadata: Map<String, String> = emptyMap(),
)
