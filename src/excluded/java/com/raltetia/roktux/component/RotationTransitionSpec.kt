/*
 * Supplies the Compose animation spec for a Float rotation that changes between conditional style
 * states.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class RotationTransitionSpec(private val transitionDuration: Int) {
    @Composable
    operator fun invoke(
        segment: Transition.Segment<ConditionalStyleState>
    ): FiniteAnimationSpec<Float> {
        // Gives a tween with no delay and default easing, lasting transitionDuration milliseconds
        // per change.
        return tween(durationMillis = transitionDuration)
    }
}
