/*
 * Supplies the Compose animation spec for a maximum-width Dp value that changes between
 * conditional style states.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class MaxWidthTransitionSpec(private val transitionDuration: Int) {
    @Composable
    operator fun invoke(
        segment: Transition.Segment<ConditionalStyleState>
    ): FiniteAnimationSpec<Dp> {
        // Gives a tween with no delay and default easing, so each change takes transitionDuration
        // milliseconds.
        return tween(durationMillis = transitionDuration)
    }
}
