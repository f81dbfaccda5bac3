/*
 * Supplies the TextDecoration animation spec for text style transitions over
 * ConditionalStyleState, called with a segment, the composer and change flags. Each call opens a
 * replace group, records a trace event only when tracing is in progress, builds a tween of the
 * stored duration and ends the group before returning.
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
import androidx.compose.ui.text.style.TextDecoration
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class TextDecorationTransitionSpec(
    private val transitionDuration: Int,
) : (Transition.Segment<ConditionalStyleState>, Composer, Int) -> FiniteAnimationSpec<TextDecoration> {
    override fun invoke(
        segment: Transition.Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<TextDecoration> {
        // Balanced by endReplaceGroup below, so a new early return would need to close the group
        // first.
        composer.startReplaceGroup(-318692885)
        if (isTraceInProgress()) {
            traceEventStart(
                -318692885,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTextStyleTransitionData.<anonymous> (ModifierFactory.kt:1464)",
            )
        }
        // With transitionDuration 200 this is a 200 ms tween with no delay; the segment is never
        // read.
        val spec: TweenSpec<TextDecoration> = tween(transitionDuration)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceGroup()
        return spec
    }
}
