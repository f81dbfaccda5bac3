/*
 * Holds optional styling, indicator, navigation icon and accessibility label settings for an image
 * gallery.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization can decode input that omits any of
 * these fields.
 */
@Serializable
data class CatalogImageGalleryModel<Predicates>(
    val styles: LayoutStyle<CatalogImageGalleryElements, ConditionalStyleTransition<CatalogImageGalleryTransitions, Predicates>>? = null,
    val showIndicators: Boolean? = null,
    val backwardIcon: String? = null,
    val forwardIcon: String? = null,
    val a11yLabel: String? = null
)
