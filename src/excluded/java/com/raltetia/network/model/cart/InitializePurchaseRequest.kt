/*
 * Defines the request body that starts a purchase of upsell items, carrying their total price,
 * currency, items and optional fulfillment, redirect and payment details.
 */
package com.raltetia.network.model.cart

import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The total price goes through BigDecimalSerializer, the two URL fields use "returnURL" and
 * "cancelURL" as their serial keys, and every field after upsellItems defaults to null.
 */
@Serializable
internal data class InitializePurchaseRequest(
    @Serializable(
        with = BigDecimalSerializer::class,
    )
    val totalUpsellPrice: BigDecimal,
    val currency: String,
    val upsellItems: List<UpsellItem>,
    val fulfillmentDetails: FulfillmentDetails? = null,
    @SerialName("returnURL")
    val returnUrl: String? = null,
    @SerialName("cancelURL")
    val cancelUrl: String? = null,
    val paymentMethod: String? = null,
    val paymentProvider: String? = null,
)
