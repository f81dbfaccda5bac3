/*
 * Supplies the animation spec for text Color as a Transition moves between ConditionalStyleState
 * values, timed by a duration fixed in the constructor.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition.Segment
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class TextColorStateSpec(private val transitionDuration: Int) :
    Function3<Segment<ConditionalStyleState>, Composer, Int, FiniteAnimationSpec<Color>> {
    /**
     * Ignores its arguments, so every color change lasts transitionDuration milliseconds, e.g. 300
     * ms.
     */
    override fun invoke(
        segment: Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<Color> =
        tween(durationMillis = transitionDuration)
}
