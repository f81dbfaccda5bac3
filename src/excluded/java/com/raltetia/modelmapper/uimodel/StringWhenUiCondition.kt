/*
 * Test kinds for string conditions: equality, inequality, presence and absence.
 */
package com.raltetia.modelmapper.uimodel

enum class StringWhenUiCondition {
    Is,
    IsNot,
    Exists,
    NotExists
}
