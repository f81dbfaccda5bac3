/*
 * Serializable record of a key, a condition and an Int value; none has a default, so decoding
 * needs all three fields.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class LayoutSchemaDomainStatePredicate(
    val key: DomainStateKey,
    val condition: OrderableWhenCondition,
    val value: Int
)
