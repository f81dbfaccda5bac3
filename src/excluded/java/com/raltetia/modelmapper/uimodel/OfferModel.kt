/*
 * Holds one offer's campaign, creative, catalog items, transaction data and optional item group as
 * a value type. The equals and hashCode overrides are written by hand over the same five fields,
 * so equal offers hash alike. Adding a field to one without the other breaks lookups in sets and
 * maps.
 */
package com.raltetia.modelmapper.uimodel

import kotlinx.collections.immutable.ImmutableList

class OfferModel(
    private val campaignId: String,
    val creative: CreativeModel,
    val catalogItems: ImmutableList<CatalogItemModel>,
    val transactionData: TransactionData?,
    val catalogItemGroup: CatalogItemGroupModel?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfferModel) return false

        // Although campaignId is private, it still decides equality, so offers with identical
        // creative and items differ across campaigns.
        if (campaignId != other.campaignId) return false
        if (creative != other.creative) return false
        if (catalogItems != other.catalogItems) return false
        if (transactionData != other.transactionData) return false
        if (catalogItemGroup != other.catalogItemGroup) return false

        return true
    }

    override fun hashCode(): Int {
        var result = campaignId.hashCode()
        result = 31 * result + creative.hashCode()
        result = 31 * result + catalogItems.hashCode()
        result = 31 * result + (transactionData?.hashCode() ?: 0)
        result = 31 * result + (catalogItemGroup?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OfferModel(campaignId=$campaignId, creative=$creative, catalogItems=$catalogItems, transactionData=$transactionData, catalogItemGroup=$catalogItemGroup)"
    }
}
