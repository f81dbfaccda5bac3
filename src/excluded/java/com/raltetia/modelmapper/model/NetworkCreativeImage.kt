/*
 * Immutable holder of four strings, encoded and decoded by kotlinx.serialization.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any is missing.
 */
@Serializable
public data class NetworkCreativeImage(
    val light: String,
    val dark: String,
    val alt: String,
    val title: String
)
