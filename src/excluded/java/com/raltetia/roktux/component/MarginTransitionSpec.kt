/*
 * Supplies the animation spec that a Compose transition over conditional style states uses to
 * animate margin PaddingValues.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class MarginTransitionSpec(private val transitionDuration: Int) {
    @Composable
    operator fun invoke(
        segment: Transition.Segment<ConditionalStyleState>
    ): FiniteAnimationSpec<PaddingValues> {
        // A tween with its default easing and no delay, so each margin change lasts
        // transitionDuration milliseconds.
        return tween(durationMillis = transitionDuration)
    }
}
