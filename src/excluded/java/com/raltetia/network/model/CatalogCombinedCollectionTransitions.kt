/*
 * Serializable wrapper whose optional own styles decode to null when the field is absent.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class CatalogCombinedCollectionTransitions(
    val own: CatalogCombinedCollectionStyles? = null,
)
