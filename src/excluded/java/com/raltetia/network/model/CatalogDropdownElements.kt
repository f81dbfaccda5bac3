/*
 * Holds serializable styling-block lists for each part of a catalog dropdown: the dropdown itself,
 * head, icon, option list, options and error.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * Only own lacks a default, so decoding fails without it; other absent parts decode as null, not
 * empty lists.
 */
@Serializable
data class CatalogDropdownElements(
    val own: List<FormStateStylingBlock<CatalogDropdownStyles>>,
    val head: List<FormStateStylingBlock<CatalogDropdownStyles>>? = null,
    val icon: List<FormStateStylingBlock<CatalogDropdownStyles>>? = null,
    val optionList: List<FormStateStylingBlock<CatalogDropdownStyles>>? = null,
    val option: List<FormStateStylingBlock<CatalogDropdownStyles>>? = null,
    val error: List<FormStateStylingBlock<CatalogDropdownStyles>>? = null
)
