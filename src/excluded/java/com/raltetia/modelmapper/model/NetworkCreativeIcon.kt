package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

// JSON structure passed from the Network layer that represents an Icon response
@Serializable
data class NetworkCreativeIcon(
    val name: String
)
