/*
 * Serializable plugin definition tying a config to the element its selector targets.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class ExperiencePlugin(
    val id: String,
    val name: String,
    val config: ExperiencePluginConfig,
    val targetElementSelector: String,
)
