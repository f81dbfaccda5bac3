/*
 * Supplies the HeightUiModel animation spec for a transition over ConditionalStyleState, invoked
 * with a segment, the composer and change flags. Each call builds a tween of the stored duration
 * inside one replace group, with a matching trace start and end only while tracing is active.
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
import com.raltetia.modelmapper.uimodel.HeightUiModel

internal class HeightTransitionSpec(
    private val transitionDuration: Int,
) : (Transition.Segment<ConditionalStyleState>, Composer, Int) -> FiniteAnimationSpec<HeightUiModel> {
    override fun invoke(
        segment: Transition.Segment<ConditionalStyleState>,
        composer: Composer,
        changed: Int,
    ): FiniteAnimationSpec<HeightUiModel> {
        // Must stay paired with endReplaceGroup below; returning early between the two would leave
        // the group open.
        composer.startReplaceGroup(-1110018629)
        if (isTraceInProgress()) {
            traceEventStart(
                -1110018629,
                changed,
                -1,
                "com.raltetia.roktux.component.ModifierFactory.updateTransitionData.<anonymous> (ModifierFactory.kt:305)",
            )
        }
        // The tween depends only on transitionDuration, so 0 gives an immediate change and 300 a
        // 300 ms animation for every segment.
        val spec: TweenSpec<HeightUiModel> = tween(transitionDuration)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceGroup()
        return spec
    }
}
