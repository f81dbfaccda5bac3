/*
 * Supplies the animation spec used when horizontal TextAlign changes across ConditionalStyleState
 * values, with the same timing for every change.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition.Segment
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.TextAlign

import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class HorizontalTextAlignSpec(private val transitionDuration: Int) :
    Function3<Segment<ConditionalStyleState>, Composer, Int, FiniteAnimationSpec<TextAlign>> {
    /**
     * The segment is never inspected, so entering and leaving a state both use a tween lasting
     * transitionDuration milliseconds.
     */
    override fun invoke(
        segment: Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<TextAlign> =
        tween(durationMillis = transitionDuration)
}
