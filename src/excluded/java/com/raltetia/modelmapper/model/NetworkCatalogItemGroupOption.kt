/*
 * Serializable option holding a label, a list of catalogItemIds and string metadata, each
 * defaulting to null or empty when absent.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
public data class NetworkCatalogItemGroupOption(
    val label: String? = null,
    val catalogItemIds: List<String> = emptyList(),
    val metadata: Map<String, String> = emptyMap(),
)
