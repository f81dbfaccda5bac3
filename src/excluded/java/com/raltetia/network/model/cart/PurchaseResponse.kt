/*
 * Serializable purchase outcome: a success flag and an optional reason, defaulting to null.
 */
package com.raltetia.network.model.cart

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseResponse(
    val success: Boolean,
    val reason: String? = null,
)
