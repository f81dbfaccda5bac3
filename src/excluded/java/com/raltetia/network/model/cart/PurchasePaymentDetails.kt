/*
 * Serializable pair of optional purchase payment references, each defaulting to null when absent.
 */
package com.raltetia.network.model.cart

import kotlinx.serialization.Serializable

@Serializable
data class PurchasePaymentDetails(
    val token: String? = null,
    val partnerPaymentReference: String? = null,
)
