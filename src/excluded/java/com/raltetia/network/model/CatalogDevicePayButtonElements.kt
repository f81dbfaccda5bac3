/*
 * Serializable wrapper for a required list of per-state styling blocks; decoding fails without
 * own.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class CatalogDevicePayButtonElements(
    val own: List<BasicStateStylingBlock<CatalogDevicePayButtonStyles>>,
)
