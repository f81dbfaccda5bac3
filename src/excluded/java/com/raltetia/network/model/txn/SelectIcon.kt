/*
 * Serializable holder for one optional icon name that defaults to null.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class SelectIcon(
    val name: String? = null
)
