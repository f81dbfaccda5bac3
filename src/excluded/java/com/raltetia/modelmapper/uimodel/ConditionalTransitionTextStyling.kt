/*
 * Ties text styling to a list of predicates and an integer duration, like
 * ConditionalTransitionModifier.
 */
package com.raltetia.modelmapper.uimodel

import kotlinx.collections.immutable.ImmutableList

internal data class ConditionalTransitionTextStyling(
    val textStyles: TextStylingUiProperties,
    val predicates: ImmutableList<WhenUiPredicate>,
    val duration: Int,
)
