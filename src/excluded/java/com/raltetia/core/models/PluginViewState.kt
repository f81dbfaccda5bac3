/*
 * Records one plugin's view state as a kotlinx-serializable data class.
 */
package com.raltetia.core.models

import kotlinx.serialization.Serializable

/**
 * offerCustomStates nests a separate name-to-Int map under each offer key.
 */
@Serializable
data class PluginViewState(
    val pluginId: String,
    val offerIndex: Int,
    val customStates: Map<String, Int>,
    val offerCustomStates: Map<String, Map<String, Int>>,
    val pluginDismissed: Boolean,
)
