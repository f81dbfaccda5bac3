/*
 * A default value plus an optional pressed-state value, which is null unless supplied.
 */
package com.raltetia.modelmapper.uimodel

data class StateBlock<T>(
    val default: T,
    val pressed: T? = null
)
