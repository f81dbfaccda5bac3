/*
 * A serializable pair of name and value strings, both non-null.
 */
package com.raltetia.roktux.event

import kotlinx.serialization.Serializable

@Serializable
data class EventNameValue(
    val name: String,
    val value: String,
)
