/*
 * Serializable pairing of a required token with an optional map of SelectRealTimeEvent values that
 * defaults to null.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class SelectEventDataEntry(
    val token: String,
    val events: Map<String, SelectRealTimeEvent>? = null
)
