/*
 * Serializable holder for optional own styles; an omitted field decodes as null.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupedDistributionTransitions(
    val own: GroupedDistributionStyles? = null
)
