/*
 * Operators for ordered conditions: equal, not equal, below, above.
 */
package com.raltetia.modelmapper.uimodel

enum class OrderableWhenUiCondition {
    Is,
    IsNot,
    IsBelow,
    IsAbove,
}
