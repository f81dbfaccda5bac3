/*
 * Pairs a Compose enter transition with an exit transition in one value.
 */
package com.raltetia.modelmapper.uimodel

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition

internal data class WhenUiTransition(
    val inTransition: EnterTransition,
    val outTransition: ExitTransition,
)
