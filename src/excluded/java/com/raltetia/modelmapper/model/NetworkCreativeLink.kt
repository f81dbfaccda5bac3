/*
 * Holds a URL and a title as a kotlinx.serialization data class.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkCreativeLink(
    val url: String,
    val title: String
)
