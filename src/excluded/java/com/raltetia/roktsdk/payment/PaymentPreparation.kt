package com.raltetia.roktsdk.payment

import java.math.BigDecimal

/**
 * The provider credentials and amounts a device-payment checkout is run against.
 *
 * - [clientSecret] is the gateway client secret; may be `null`.
 * - [stripeAccountId] is the Stripe account id.
 * - [totalAmount], [shippingCost], and [tax] are the amount breakdown; each defaults to zero.
 * - [approvalUrl] is an optional approval URL.
 */
data class PaymentPreparation(
    val clientSecret: String?,
    val stripeAccountId: String,
    val totalAmount: BigDecimal = BigDecimal.ZERO,
    val shippingCost: BigDecimal = BigDecimal.ZERO,
    val tax: BigDecimal = BigDecimal.ZERO,
    val approvalUrl: String? = null,
)
