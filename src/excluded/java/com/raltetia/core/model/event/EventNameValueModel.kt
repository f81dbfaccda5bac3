/*
 * A serializable pair of a name and a string value, equal when both fields match.
 */
package com.raltetia.core.model.event

import kotlinx.serialization.Serializable

@Serializable
public data class EventNameValueModel(
    public val name: String,
    public val value: String,
)
