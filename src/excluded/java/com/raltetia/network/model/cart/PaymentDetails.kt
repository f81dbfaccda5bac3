/*
 * Holds a cart's payment data as a serializable value: the gateway, optional merchant and
 * payment-intent identifiers, and the charged amounts.
 */
package com.raltetia.network.model.cart

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Only gateway and the three amounts are required; the amounts name BigDecimalSerializer because
 * kotlinx has no built-in BigDecimal serializer.
 */
@Serializable
data class PaymentDetails(
    val gateway: String,
    val merchantName: String? = null,
    val merchantAccountId: String? = null,
    val paymentIntentId: String? = null,
    val clientSecret: String? = null,
    @Serializable(with = BigDecimalSerializer::class)
    val shippingCost: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    val tax: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    val totalAmount: BigDecimal,
)
