/*
 * Request body that groups one channel with a list of events.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes single_session to the output even at its default of true.
 */
@Serializable
data class EventsRequest(
    val channel: Channel,
    val events: List<Event>,
    @EncodeDefault @SerialName("single_session") val singleSession: Boolean = true
)
