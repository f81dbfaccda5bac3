/*
 * Decodes a response whose only field is the "session_token" JSON key.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key is snake_case, so the property maps it through SerialName.
 */
@Serializable
data class EventsResponse(
    @SerialName("session_token")
    val sessionToken: SessionToken
)
