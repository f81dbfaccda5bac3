/*
 * Groups catalog items by id list, carrying the group's attributes, each with options, plus string
 * key-value metadata.
 */
package com.raltetia.modelmapper.uimodel

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

data class CatalogItemGroupModel(
    val groupId: String,
    val catalogItemIds: ImmutableList<String>,
    val attributes: ImmutableList<CatalogItemGroupAttributeModel>,
    val metadata: ImmutableMap<String, String>,
)
