/*
 * Two outcomes a boolean condition can require: true or false.
 */
package com.raltetia.modelmapper.uimodel

internal enum class BooleanWhenUiCondition {
    IsTrue,
    IsFalse,
}
