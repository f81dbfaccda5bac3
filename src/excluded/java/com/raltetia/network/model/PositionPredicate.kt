/*
 * Pairs an orderable comparison condition with a position value kept as a string.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class PositionPredicate(
    val condition: OrderableWhenCondition,
    val value: String,
)
