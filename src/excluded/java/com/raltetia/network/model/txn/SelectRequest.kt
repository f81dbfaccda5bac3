/*
 * Serializable request carrying a page and channel, plus optional attributes, privacy data and
 * events that default to empty or null.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; privacyControl maps to the key
 * privacy_control.
 */
@Serializable
internal data class SelectRequest(
    val page: SelectPage,
    val channel: Channel,
    val attributes: Map<String, String> = emptyMap(),
    @SerialName("privacy_control") val privacyControl: SelectPrivacyControl? = null,
    val privacy: SelectPrivacy? = null,
    val events: List<Event> = emptyList()
)
