/*
 * Times font weight animations, carried as Int values, between ConditionalStyleState values with a
 * tween of fixed length.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition.Segment
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer

import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class FontWeightSpec(private val transitionDuration: Int) :
    Function3<Segment<ConditionalStyleState>, Composer, Int, FiniteAnimationSpec<Int>> {
    /**
     * None of the arguments affect the result; a transitionDuration of 200 yields a 200 ms tween.
     */
    override fun invoke(
        segment: Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<Int> =
        tween(durationMillis = transitionDuration)
}
