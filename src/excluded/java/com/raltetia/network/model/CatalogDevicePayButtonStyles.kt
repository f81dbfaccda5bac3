/*
 * Holds a pay button's optional styling groups as one serializable value, each group defaulting to
 * null.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when a group is missing from the input.
 */
@Serializable
data class CatalogDevicePayButtonStyles(
    val container: ContainerStylingProperties? = null,
    val background: BackgroundStylingProperties? = null,
    val border: BorderStylingProperties? = null,
    val dimension: DimensionStylingProperties? = null,
    val flexChild: FlexChildStylingProperties? = null,
    val spacing: SpacingStylingProperties? = null
)
