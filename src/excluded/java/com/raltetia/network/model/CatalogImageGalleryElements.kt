/*
 * Holds serializable styling for a gallery element and its parts as lists of state styling blocks;
 * the four indicator-related parts use indicator styles, the rest use gallery styles.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * Only own is required when decoding; every other property defaults to null, so a missing key
 * decodes as null instead of failing.
 */
@Serializable
data class CatalogImageGalleryElements(
    val own: List<BasicStateStylingBlock<CatalogImageGalleryStyles>>,
    val mainImage: List<BasicStateStylingBlock<CatalogImageGalleryStyles>>? = null,
    val controlButton: List<BasicStateStylingBlock<CatalogImageGalleryStyles>>? = null,
    val indicator: List<BasicStateStylingBlock<CatalogImageGalleryIndicatorStyles>>? = null,
    val activeIndicator: List<BasicStateStylingBlock<CatalogImageGalleryIndicatorStyles>>? = null,
    val seenIndicator: List<BasicStateStylingBlock<CatalogImageGalleryIndicatorStyles>>? = null,
    val progressIndicatorContainer: List<BasicStateStylingBlock<CatalogImageGalleryIndicatorStyles>>? = null
)
