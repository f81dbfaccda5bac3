/*
 * Describes one attribute of a catalog item group, with an optional label, its options and string
 * metadata.
 */
package com.raltetia.modelmapper.uimodel

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

data class CatalogItemGroupAttributeModel(
    val attributeId: String,
    val label: String?,
    val options: ImmutableList<CatalogItemGroupOptionModel>,
    val metadata: ImmutableMap<String, String>,
)
