/*
 * Holds one item's Stripe client secret and account id, its currency, and its subtotal, shipping,
 * tax and total amounts for payment.
 */
package com.raltetia.roktsdk.payment

import java.math.BigDecimal

internal data class PaymentPreparationItem(
    val id: String,
    val name: String,
    val currency: String,
    val subtotal: BigDecimal,
    val shipping: BigDecimal,
    val tax: BigDecimal,
    val totalAmount: BigDecimal,
    val clientSecret: String,
    val stripeAccountId: String,
)
