/*
 * Serializable request to buy upsell items; fulfillment details default to null when omitted.
 */
package com.raltetia.network.model.cart

import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class PurchaseRequest(
    @Serializable(with = BigDecimalSerializer::class)
    val totalUpsellPrice: BigDecimal,
    val currency: String,
    val upsellItems: List<UpsellItem>,
    val paymentDetails: PurchasePaymentDetails,
    val fulfillmentDetails: FulfillmentDetails? = null,
)
