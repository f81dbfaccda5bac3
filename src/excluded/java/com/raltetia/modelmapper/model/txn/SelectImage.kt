/*
 * Serializable image description whose four string fields are all optional and default to null
 * when missing.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class SelectImage(
    val light: String? = null,
    val dark: String? = null,
    val alt: String? = null,
    val title: String? = null
)
