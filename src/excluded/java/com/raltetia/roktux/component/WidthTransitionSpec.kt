/*
 * Supplies the Compose animation spec for a WidthUiModel value that changes between conditional
 * style states.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import com.raltetia.modelmapper.uimodel.ConditionalStyleState
import com.raltetia.modelmapper.uimodel.WidthUiModel

/**
 * The operator invoke lets an instance be passed where Compose expects a transitionSpec lambda.
 */
internal class WidthTransitionSpec(private val transitionDuration: Int) {
    @Composable
    operator fun invoke(
        segment: Transition.Segment<ConditionalStyleState>
    ): FiniteAnimationSpec<WidthUiModel> {
        // A tween with default easing and no delay, lasting transitionDuration milliseconds for
        // each change.
        return tween(durationMillis = transitionDuration)
    }
}
