package com.raltetia.roktsdk.payment.paypal

import kotlinx.serialization.Serializable

/**
 * Serializable metadata for a PayPal order, with the time at which it expires.
 *
 * All fields are required when decoding.
 */
@Serializable
internal data class PayPalCompletionRecord(
  val orderId: String,
  val sessionId: String,
  val catalogItemId: String,
  val cartItemId: String,
  val expiresAt: Long,
)
