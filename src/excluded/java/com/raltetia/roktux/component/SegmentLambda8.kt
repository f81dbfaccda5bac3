/*
 * Provides the active segment of a ConditionalStyleState Transition through a function with no
 * arguments.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.Transition.Segment

import com.raltetia.modelmapper.uimodel.ConditionalStyleState

internal class SegmentLambda8(private val transition: Transition<ConditionalStyleState>) :
    Function0<Segment<ConditionalStyleState>> {
    /**
     * Each invocation reads transition.segment again, so the initial and target states returned
     * are always current.
     */
    override operator fun invoke(): Segment<ConditionalStyleState> = transition.segment
}
