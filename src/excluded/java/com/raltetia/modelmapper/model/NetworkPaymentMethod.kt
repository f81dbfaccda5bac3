/*
 * Carries one payment method type string, serializable through kotlinx.serialization's generated
 * serializer.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkPaymentMethod(
    val type: String
)
