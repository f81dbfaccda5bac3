/*
 * Serializable holder for optional light, dark, alt and title strings, each defaulting to null.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class SelectImage(
    val light: String? = null,
    val dark: String? = null,
    val alt: String? = null,
    val title: String? = null
)
