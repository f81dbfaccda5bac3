/*
 * Holds the decoded result of starting a purchase: a success flag, upsell items with their total
 * and currency, payment details and optional PayPal data.
 */
package com.raltetia.network.model.cart

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The upsell total is decoded with BigDecimalSerializer, and paypalData may be missing from the
 * input because it defaults to null.
 */
@Serializable
data class InitializePurchaseResponse(
    val success: Boolean,
    @Serializable(with = BigDecimalSerializer::class)
    val totalUpsellPrice: BigDecimal,
    val currency: String,
    val upsellItems: List<UpsellItem>,
    val paymentDetails: PaymentDetails,
    val paypalData: InitializePurchasePayPalData? = null
)
