/*
 * Serializable wrapper that nests one ExperiencePlugin under a plugin key.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
data class ExperiencePluginContainer(
    val plugin: ExperiencePlugin
)
