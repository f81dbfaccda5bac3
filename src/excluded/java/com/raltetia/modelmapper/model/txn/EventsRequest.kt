/*
 * Serializable payload pairing one Channel with its list of events.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class EventsRequest(
    val channel: Channel,
    val events: List<Event>
)
