/*
 * Serializable record of four event details, all kept as text, including the duration and the
 * support flag.
 */
package com.raltetia.core.model.event

import kotlinx.serialization.Serializable

@Serializable
public data class ObjectDataModel(
    val durationMs: String,
    val isSupported: String,
    val trigger: String,
    val browserType: String,
)
