/*
 * Carries one real-time event, and all four of its fields are plain strings.
 */
package com.raltetia.core.models

import kotlinx.serialization.Serializable

@Serializable
data class RealTimeEvent(
    val eventType: String,
    val eventTime: String,
    val parentGuid: String,
    val payload: String,
)
