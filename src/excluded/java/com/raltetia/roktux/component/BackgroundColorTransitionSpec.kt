/*
 * Supplies the Color animation spec for transitions over ConditionalStyleState, as a function the
 * transition calls with a segment, the composer and change flags. Each call opens a replace group,
 * traces only while tracing is active, builds a tween from the stored duration and closes the
 * group.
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
import androidx.compose.ui.graphics.Color
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class BackgroundColorTransitionSpec(
    private val transitionDuration: Int,
) : (Transition.Segment<ConditionalStyleState>, Composer, Int) -> FiniteAnimationSpec<Color> {
    override fun invoke(
        segment: Transition.Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<Color> {
        // The endReplaceGroup call below must run on every path so this group stays balanced.
        composer.startReplaceGroup(-1087050590)
        if (isTraceInProgress()) {
            traceEventStart(
                -1087050590,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTransitionData.<anonymous> (ModifierFactory.kt:213)",
            )
        }
        // The segment is ignored, so a transitionDuration of 250 gives a 250 ms tween with no
        // delay for every state change.
        val spec: TweenSpec<Color> = tween(transitionDuration)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceGroup()
        return spec
    }
}
