/*
 * Wraps the transition so each invoke returns its current segment, fetched live rather than
 * captured at construction.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

class DpSegment6(
    private val transition: Transition<ConditionalStyleState>,
) : () -> Transition.Segment<ConditionalStyleState> {
    override fun invoke(): Transition.Segment<ConditionalStyleState> = transition.segment
}
