/*
 * Serializable real-time event carrying an event type and a string payload.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class ExperienceRealTimeEvent(val eventType: String, val payload: String)
