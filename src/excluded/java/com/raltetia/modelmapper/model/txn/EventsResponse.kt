/*
 * Serializable response holding one SessionToken under the serialized name session_token.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventsResponse(
    @SerialName("session_token") val sessionToken: SessionToken
)
