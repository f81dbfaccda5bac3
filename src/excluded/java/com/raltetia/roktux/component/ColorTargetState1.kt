/*
 * Exposes the transition's target state as a no-argument function, read anew from
 * transition.targetState on each call.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

class ColorTargetState1(
    private val transition: Transition<ConditionalStyleState>,
) : () -> ConditionalStyleState {
    override fun invoke(): ConditionalStyleState = transition.targetState
}
