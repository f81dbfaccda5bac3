/*
 * Serializable holder for an optional icon name, which decodes as null when absent.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class SelectIcon(
    val name: String? = null
)
