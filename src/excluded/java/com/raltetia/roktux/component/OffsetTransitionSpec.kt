/*
 * Supplies the Compose animation spec that moves a DpOffset between positions set by conditional
 * style states.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpOffset
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class OffsetTransitionSpec(private val transitionDuration: Int) {
    @Composable
    operator fun invoke(
        segment: Transition.Segment<ConditionalStyleState>
    ): FiniteAnimationSpec<DpOffset> {
        // Both offset axes share this single tween, so x and y finish together after
        // transitionDuration milliseconds.
        return tween(durationMillis = transitionDuration)
    }
}
