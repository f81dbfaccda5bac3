/*
 * Wraps a single NetworkPlugin so serialization stores it under the field plugin.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkPluginContainer(val plugin: NetworkPlugin)
