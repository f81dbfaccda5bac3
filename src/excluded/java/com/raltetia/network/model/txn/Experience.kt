/*
 * Carries a serializable experience payload: session id, token, page context, and optional
 * plugins, options and per-key event data.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Defaulted fields may be missing from the JSON; fromCache is Transient, so decoding always leaves
 * it false.
 */
@Serializable
data class Experience(
    val sessionId: String,
    val token: String,
    val pageContext: ExperiencePageContext,
    val plugins: List<ExperiencePluginContainer>? = null,
    val options: ExperienceOptions = ExperienceOptions(true),
    val success: Boolean = true,
    val eventData: Map<String, ExperienceEventData>? = null,
    // TODO should cache be part of the response?
    @Transient
    val fromCache:  Boolean = false
)
