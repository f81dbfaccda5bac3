/*
 * Holds a serializable dropdown's accessibility label, placeholder and unavailable texts,
 * validation settings and optional styles, whose conditional transitions are typed by the
 * Predicates parameter.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoded input may omit any of them.
 */
@Serializable
data class CatalogDropdownModel<Predicates>(
    val a11yLabel: String? = null,
    val placeholderValue: String? = null,
    val unavailableValue: String? = null,
    val validatorFieldConfig: ValidatorFieldConfig? = null,
    val styles: LayoutStyle<CatalogDropdownElements, ConditionalStyleTransition<CatalogDropdownTransitions, Predicates>>? =
        null,
)
