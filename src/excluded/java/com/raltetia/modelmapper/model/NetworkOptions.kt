/*
 * Serializable data class holding one required Boolean flag, encoded and decoded by
 * kotlinx.serialization.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkOptions(
    val useDiagnosticEvents: Boolean
)
