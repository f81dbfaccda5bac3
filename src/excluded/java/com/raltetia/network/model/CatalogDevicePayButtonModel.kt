/*
 * Serializable model of a pay button with a required payment provider and child list, plus
 * optional label, styles and validation settings.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from decoded input, but provider and children have no
 * defaults and must be present.
 */
@Serializable
public data class CatalogDevicePayButtonModel<Children, Predicates>(
    val a11yLabel: String? = null,
    val styles: LayoutStyle<CatalogDevicePayButtonElements, ConditionalStyleTransition<CatalogDevicePayButtonTransitions, Predicates>>? = null,
    val provider: PaymentProvider,
    val validatorTriggerConfig: ValidationTriggerConfig? = null,
    val children: List<Children>
)
