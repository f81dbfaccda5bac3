/*
 * Describes an offer for kotlinx.serialization, mapping the JSON keys campaign_id and
 * catalog_items onto camelCase properties.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields default to null, so a JSON object missing any key still decodes.
 */
@Serializable
internal data class SelectOffer(
    @SerialName("campaign_id")
    val campaignId: String? = null,
    val creative: SelectCreative? = null,
    @SerialName("catalog_items")
    val catalogItems: List<SelectCatalogItem>? = null
)
