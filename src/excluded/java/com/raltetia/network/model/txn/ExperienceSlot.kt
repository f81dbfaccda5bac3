/*
 * Serializable record pairing an instance guid and token with an offer layout and a private layout
 * variant; the last two may be missing from input and then stay null.
 */
package com.raltetia.network.model.txn

import com.raltetia.modelmapper.model.NetworkOfferLayout
import kotlinx.serialization.Serializable

@Serializable
data class ExperienceSlot(
    val instanceGuid: String,
    val token: String,
    val offer: NetworkOfferLayout? = null,
    private val layoutVariant: ExperienceLayoutVariant? = null,
)
