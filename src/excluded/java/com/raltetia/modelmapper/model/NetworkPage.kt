/*
 * Serializable data class of three required strings, compared by value, as every data class is.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkPage(
    val pageId: String,
    val pageType: String,
    val platformType: String
)
