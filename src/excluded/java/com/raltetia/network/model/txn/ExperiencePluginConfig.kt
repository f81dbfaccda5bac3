/*
 * Serializable experience plugin configuration with identifiers, an outer layout schema and its
 * slots; displayPreset is never encoded and decodes as its null default.
 */
package com.raltetia.network.model.txn

import com.raltetia.network.model.LayoutDisplayPreset
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ExperiencePluginConfig(
    val instanceGuid: String,
    val token: String,
    val outerLayoutSchema: String,
    val slots: List<ExperienceSlot>,
    @Transient val displayPreset: LayoutDisplayPreset? = null
)
