/*
 * Gives letter spacing, animated as a Float between ConditionalStyleState values, a tween whose
 * length comes from the constructor.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition.Segment
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer

import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class LetterSpacingSpec(private val transitionDuration: Int) :
    Function3<Segment<ConditionalStyleState>, Composer, Int, FiniteAnimationSpec<Float>> {
    /**
     * Arguments are ignored; each call builds a tween of transitionDuration milliseconds, for
     * example 150 ms.
     */
    override fun invoke(
        segment: Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<Float> =
        tween(durationMillis = transitionDuration)
}
