/*
 * Two style states, Normal or Transition, marked @Stable for Compose.
 */
package com.raltetia.modelmapper.uimodel

import androidx.compose.runtime.Stable

@Stable
internal enum class ConditionalStyleState {
    Normal,
    Transition,
}
