/*
 * Supplies the timing used to animate baseline shift between ConditionalStyleState values, as a
 * tween whose length is fixed when the object is built.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition.Segment
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.BaselineShift

import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class BaselineShiftSpec(private val transitionDuration: Int) :
    Function3<Segment<ConditionalStyleState>, Composer, Int, FiniteAnimationSpec<BaselineShift>> {
    /**
     * Segment, composer and changed are all ignored, so every state change gets the same tween,
     * e.g. transitionDuration 250 gives 250 ms.
     */
    override fun invoke(
        segment: Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<BaselineShift> =
        tween(durationMillis = transitionDuration)
}
