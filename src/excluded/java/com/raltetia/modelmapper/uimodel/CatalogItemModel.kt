/*
 * Bundles a catalog item's HMap properties, image wrapper and copy string map.
 */
package com.raltetia.modelmapper.uimodel

import com.raltetia.modelmapper.hmap.HMap

data class CatalogItemModel(
    val properties: HMap,
    val imageWrapper: CatalogImageWrapperModel,
    val copy: Map<String, String>,
)
