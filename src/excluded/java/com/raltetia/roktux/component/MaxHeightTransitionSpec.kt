/*
 * Supplies the Compose animation spec for a maximum-height Dp value that changes between
 * conditional style states.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class MaxHeightTransitionSpec(private val transitionDuration: Int) {
    @Composable
    operator fun invoke(
        segment: Transition.Segment<ConditionalStyleState>
    ): FiniteAnimationSpec<Dp> {
        // Gives a plain tween: no start delay and default easing, running transitionDuration
        // milliseconds per change.
        return tween(durationMillis = transitionDuration)
    }
}
