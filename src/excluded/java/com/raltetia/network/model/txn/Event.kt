/*
 * Serializable event record with a required event_type and optional instance id, timestamp and
 * free-form JSON data.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Optional keys missing from the input decode to null.
 */
@Serializable
data class Event(
    @SerialName("event_type") val eventType: String,
    @SerialName("instance_id") val instanceId: String? = null,
    val timestamp: Long? = null,
    val data: Map<String, JsonElement>? = null
)
