/*
 * Holds one creative decoded with kotlinx.serialization, pairing its identifiers and token with
 * keyed maps of response options, copy text, images, links and icons.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits a key still decodes with that field
 * null; SerialName maps the snake_case keys onto these properties.
 */
@Serializable
public data class SelectCreative(
    @SerialName("referral_creative_id")
    val referralCreativeId: String? = null,
    @SerialName("instance_guid")
    val instanceGuid: String? = null,
    val token: String? = null,
    @SerialName("response_options_map")
    val responseOptionsMap: Map<String, SelectResponseOption>? = null,
    val copy: Map<String, String>? = null,
    val images: Map<String, SelectImage>? = null,
    val links: Map<String, SelectLink>? = null,
    val icons: Map<String, SelectIcon>? = null
)
