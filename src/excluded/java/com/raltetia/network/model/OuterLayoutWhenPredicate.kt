/*
 * Models a closed set of condition variants, each wrapping exactly one predicate value, which
 * kotlinx.serialization encodes and decodes polymorphically by variant name.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, the serializer knows every subclass at compile time; each
 * SerialName is the discriminator value written and read, so renaming one stops existing encoded
 * data from decoding.
 */
@Serializable
sealed class OuterLayoutWhenPredicate {
    @Serializable
    @SerialName("Breakpoint")
    data class Breakpoint(val predicate: BreakpointPredicate) : OuterLayoutWhenPredicate()

    @Serializable
    @SerialName("CustomState")
    data class CustomState(val predicate: CustomStatePredicate) : OuterLayoutWhenPredicate()

    @Serializable
    @SerialName("DarkMode")
    data class DarkMode(val predicate: DarkModePredicate) : OuterLayoutWhenPredicate()

    /**
     * This is the only generic predicate here; its type argument fixes the key type the nested
     * predicate is serialized with.
     */
    @Serializable
    @SerialName("DomainState")
    data class DomainState(
        val predicate: DomainStatePredicate<OuterLayoutDomainStateKey>,
    ) : OuterLayoutWhenPredicate()

    @Serializable
    @SerialName("Placeholder")
    data class Placeholder(val predicate: PlaceholderPredicate) : OuterLayoutWhenPredicate()

    @Serializable
    @SerialName("Progression")
    data class Progression(val predicate: ProgressionPredicate) : OuterLayoutWhenPredicate()

    @Serializable
    @SerialName("StaticBoolean")
    data class StaticBoolean(val predicate: StaticBooleanPredicate) : OuterLayoutWhenPredicate()

    @Serializable
    @SerialName("StaticString")
    data class StaticString(val predicate: StaticStringPredicate) : OuterLayoutWhenPredicate()
}
