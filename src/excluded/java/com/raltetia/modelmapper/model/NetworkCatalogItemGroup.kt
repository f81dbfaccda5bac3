/*
 * Serializable record that groups catalog item IDs, attributes and string metadata under one group
 * ID.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

/**
 * Only groupId is required when decoding, because the other properties default to empty
 * collections.
 */
@Serializable
data class NetworkCatalogItemGroup(
    val groupId: String,
    val catalogItemIds: List<String> = emptyList(),
    val attributes: List<NetworkCatalogItemGroupAttribute> = emptyList(),
    val metadata: Map<String, String> = emptyMap()
)
