/*
 * Holds a decoded init payload of feature flags, kept as raw JSON values, plus font entries.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Both fields default to empty, so a payload missing either key still decodes.
 */
@Serializable
internal data class InitResponse(
    @SerialName("feature_flags")
    val featureFlags: Map<String, JsonElement> = emptyMap(),
    val fonts: List<InitFontItem> = emptyList(),
)
