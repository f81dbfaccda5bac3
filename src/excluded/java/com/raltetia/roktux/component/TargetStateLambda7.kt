/*
 * Gives the target state of the held Transition, looked up fresh each call, as Any?.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.core.Transition

internal class TargetStateLambda7(private val transition: Transition<*>) : Function0<Any?> {
    override fun invoke(): Any? = transition.targetState
}
