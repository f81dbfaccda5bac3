/*
 * Defines a closed set of predicate variants, each pairing a condition with the value it is
 * compared against. Because the class is sealed, a when over it needs no else branch and must be
 * updated whenever a variant is added. As data classes, variants compare by their fields.
 */
package com.raltetia.modelmapper.uimodel

import com.raltetia.modelmapper.data.BindData

internal sealed class WhenUiPredicate {
    data class CreativeCopy(val condition: ExistenceWhenUiCondition, val value: String) :
        WhenUiPredicate()

    data class DarkMode(val condition: EqualityWhenUiCondition, val value: Boolean) :
        WhenUiPredicate()

    data class Breakpoint(val condition: OrderableWhenUiCondition, val value: String) :
        WhenUiPredicate()

    /**
     * Like the next two variants, this one carries a BindData input besides the value.
     */
    data class PlaceholderTextValue(
        val condition: StringWhenUiCondition,
        val input: BindData,
        val value: String,
    ) : WhenUiPredicate()

    data class PlaceholderTextLength(
        val condition: OrderableWhenUiCondition,
        val input: BindData,
        val value: String,
    ) : WhenUiPredicate()

    data class PlaceholderNumeric(
        val condition: OrderableWhenUiCondition,
        val input: BindData,
        val value: String,
    ) : WhenUiPredicate()

    data class StaticString(
        val condition: EqualityWhenUiCondition,
        val input: String,
        val value: String,
    ) : WhenUiPredicate()

    /**
     * Same shape as CustomState but a distinct type, so a when must match them separately.
     */
    data class DomainState(
        val condition: OrderableWhenUiCondition,
        val key: String,
        val value: Int,
    ) : WhenUiPredicate()

    data class CustomState(
        val condition: OrderableWhenUiCondition,
        val key: String,
        val value: Int,
    ) : WhenUiPredicate()

    data class StaticBoolean(val condition: BooleanWhenUiCondition, val value: Boolean) :
        WhenUiPredicate()

    /**
     * The only variant whose value may be null.
     */
    data class Position(val condition: OrderableWhenUiCondition, val value: String?) :
        WhenUiPredicate()

    data class Progression(val condition: OrderableWhenUiCondition, val value: String) :
        WhenUiPredicate()
}
