/*
 * Holds an optional link URL and title for kotlinx.serialization.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so input may omit either key.
 */
@Serializable
data class SelectLink(
    val url: String? = null,
    val title: String? = null,
)
