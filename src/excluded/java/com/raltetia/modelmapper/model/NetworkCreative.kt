/*
 * Holds one creative's ids, token, response options and copy text as a kotlinx.serialization data
 * class.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

/**
 * Every property is required when decoding, since none has a default value.
 */
@Serializable
internal data class NetworkCreative(
    val referralCreativeId: String,
    val instanceGuid: String,
    val token: String,
    val responseOptions: List<NetworkResponseOption>,
    val copy: Map<String, String>,
)
