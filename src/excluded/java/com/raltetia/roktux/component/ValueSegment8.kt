/*
 * Exposes the transition's current segment as a no-argument function, reading transition.segment
 * anew on every invoke.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

class ValueSegment8(
    private val transition: Transition<ConditionalStyleState>,
) : () -> Transition.Segment<ConditionalStyleState> {
    override fun invoke(): Transition.Segment<ConditionalStyleState> = transition.segment
}
