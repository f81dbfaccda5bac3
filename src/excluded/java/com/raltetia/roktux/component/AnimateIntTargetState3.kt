/*
 * Wraps a Compose transition as a no-argument function returning the state it is animating towards
 * on each call.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition
import com.raltetia.modelmapper.uimodel.ConditionalStyleState

class AnimateIntTargetState3(private val transition: Transition<ConditionalStyleState>) : () -> ConditionalStyleState {
    override operator fun invoke(): ConditionalStyleState {
        return transition.targetState
    }
}
