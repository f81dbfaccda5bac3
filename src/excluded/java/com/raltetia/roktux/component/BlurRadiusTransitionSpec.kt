/*
 * Supplies the Float animation spec for blur radius across ConditionalStyleState changes, called
 * by the transition with a segment, the composer and change flags. Each call wraps tween creation
 * in one replace group, with a trace event only while tracing runs.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class BlurRadiusTransitionSpec(
    private val transitionDuration: Int,
) : (Transition.Segment<ConditionalStyleState>, Composer, Int) -> FiniteAnimationSpec<Float> {
    override fun invoke(
        segment: Transition.Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<Float> {
        // Paired with endReplaceGroup below, and the same key is passed to the trace event so both
        // refer to one group.
        composer.startReplaceGroup(-857796109)
        if (isTraceInProgress()) {
            traceEventStart(
                -857796109,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTransitionData.<anonymous> (ModifierFactory.kt:328)",
            )
        }
        // A transitionDuration of 400 yields a 400 ms Float tween, whatever the segment's initial
        // and target states.
        val spec: TweenSpec<Float> = tween(transitionDuration)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceGroup()
        return spec
    }
}
