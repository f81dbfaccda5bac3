/*
 * Serializable record pairing a required token with optional untyped JSON events keyed by string;
 * a missing events field decodes as null.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SelectEventDataEntry(
    val token: String,
    val events: Map<String, JsonElement>? = null
)
