/*
 * Serializable state pairing a set of sent event hashes, where duplicates collapse, with optional
 * real-time events.
 */
package com.raltetia.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ExperiencesViewState(
    val sentEventHashes: MutableSet<String>,
    val realTimeEvents: MutableList<RealTimeEvent>? = null
)
