/*
 * Wraps a Compose transition as a no-argument function that returns the transition's current
 * segment each time it is invoked.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

class AnimateFloatSegment2(private val transition: Transition<ConditionalStyleState>) : () -> Transition.Segment<ConditionalStyleState> {
    override operator fun invoke(): Transition.Segment<ConditionalStyleState> {
        return transition.segment
    }
}
