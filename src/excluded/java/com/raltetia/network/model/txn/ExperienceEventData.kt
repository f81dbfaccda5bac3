/*
 * Serializable wrapper mapping string keys to real-time events; `events` decodes as null when
 * missing.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
public data class ExperienceEventData(
    val events: Map<String, ExperienceRealTimeEvent>? = null
)
