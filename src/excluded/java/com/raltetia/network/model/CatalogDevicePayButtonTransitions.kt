/*
 * Wraps a pay button's own styles for serialization, null when absent.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class CatalogDevicePayButtonTransitions(
    val own: CatalogDevicePayButtonStyles? = null
)
