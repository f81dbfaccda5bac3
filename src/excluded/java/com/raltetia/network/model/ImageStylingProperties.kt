/*
 * Serializable image styling with an optional scale mode, null when omitted.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageStylingProperties(
    val scale: ImageScale? = null
)
