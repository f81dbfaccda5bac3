/*
 * Holds a serializable description of a response button whose styles and children are generic over
 * the caller's child and predicate types.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * Every field except children defaults to null, so input without children cannot be decoded.
 */
@Serializable
public data class CatalogResponseButtonModel<Children, Predicates>(
    private val a11yLabel: String? = null,
    private val responseKey: String? = null,
    val styles: LayoutStyle<
        CatalogResponseButtonElements,
        ConditionalStyleTransition<CatalogResponseButtonTransitions, Predicates>
        >? = null,
    private val validatorTriggerConfig: ValidationTriggerConfig? = null,
    val children: List<Children>
)
