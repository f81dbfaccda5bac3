/*
 * Module-internal serializable offer pairing a campaign identifier with one NetworkCreative.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
internal data class NetworkOffer(val campaignId: String, val creative: NetworkCreative)
