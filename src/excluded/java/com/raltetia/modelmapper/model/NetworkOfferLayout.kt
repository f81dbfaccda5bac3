/*
 * Serializable offer layout with a campaign identifier and a creative layout; catalog items
 * default to empty and the remaining extras to null.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkOfferLayout(
    val campaignId: String,
    val creative: NetworkCreativeLayout,
    val catalogItems: List<NetworkCatalogItem> = emptyList(),
    val transactionData: NetworkTransactionData? = null,
    val catalogItemGroup: NetworkCatalogItemGroup? = null
)
