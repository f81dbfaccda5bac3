/*
 * Returns the transition's target state on each invoke, read live rather than stored when this
 * object is built.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

class DpTargetState1(
    private val transition: Transition<ConditionalStyleState>,
) : () -> ConditionalStyleState {
    override fun invoke(): ConditionalStyleState = transition.targetState
}
