/*
 * Ties modifier properties to a list of predicates and an integer duration.
 */
package com.raltetia.modelmapper.uimodel

import kotlinx.collections.immutable.ImmutableList

internal data class ConditionalTransitionModifier(
    val modifier: ModifierProperties,
    val predicates: ImmutableList<WhenUiPredicate>,
    val duration: Int,
)
