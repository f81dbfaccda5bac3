/*
 * Models a test on a placeholder's text, text length or numeric value, each delegated to a dynamic
 * predicate.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class PlaceholderPredicate {

    @Serializable
    @SerialName("TextValue")
    data class TextValue(
        val content: DynamicStringPredicate,
    ) : PlaceholderPredicate()

    /**
     * Shares its payload type with Numeric, so only the serial name tells the two apart.
     */
    @Serializable
    @SerialName("TextLength")
    data class TextLength(
        val content: DynamicIntegerPredicate,
    ) : PlaceholderPredicate()

    @Serializable
    @SerialName("Numeric")
    data class Numeric(
        val content: DynamicIntegerPredicate,
    ) : PlaceholderPredicate()
}
