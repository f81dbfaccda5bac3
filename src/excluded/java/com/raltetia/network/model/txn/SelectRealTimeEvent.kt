package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Real-time event with a raw string [payload].
 */
@Serializable
data class SelectRealTimeEvent(
    @SerialName("event_type")
    val eventType: String? = null,

    // Raw event payload
    val payload: String? = null
)
