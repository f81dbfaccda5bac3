/*
 * Renders the children of one catalog item as a vertical column. Render resolves the container
 * properties and picks the child list. It then builds the container modifier, applying a width pin
 * when the container stretches or a child asked for stretching. Each non-null child gets a weight
 * modifier and an alignment modifier before the factory composes it. The remembered
 * updateWrapContentWidth flag is written while the children compose and read when the container
 * modifier is built, so a child's stretch request reaches the column on a later recomposition.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import com.raltetia.modelmapper.uimodel.AlignmentUiModel
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState

/**
 * Composable component for rendering catalog-aware combined collection structures.
 *
 * Instead of rendering every catalog item's children simultaneously, this component
 * selects a single set of children keyed by [OfferUiState.activeCatalogItemIndex] and
 * lays them out inside a single `Column`. If there are no children for that index,
 * the first set of children is used.
 */
internal class CatalogCombinedCollectionComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<LayoutSchemaUiModel.CatalogCombinedCollectionUiModel> {
    @Composable
    override fun Render(
        model: LayoutSchemaUiModel.CatalogCombinedCollectionUiModel,
        modifier: Modifier,
        isDarkModeEnabled: Boolean,
        offerState: OfferUiState,
        isLandscape: Boolean,
        breakpointIndex: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        val containerProperties = modifierFactory.createContainerUiProperties(
            model.containerProperties,
            breakpointIndex = breakpointIndex,
            isDarkModeEnabled = isDarkModeEnabled,
        )

        // Remembered across recompositions and set only to true in this code, so once a child
        // self-aligns with Stretch, the width pin stays on.
        var updateWrapContentWidth by remember { mutableStateOf(false) }

        // Falls back to the first entry of the map's values when the active index has no entry.
        // For example, with keys 0 and 1 and an active index of 2, the children under the first
        // key are used. An empty map gives an empty list, and the column renders nothing.
        val activeChildren = model.childrenByCatalogItem[offerState.activeCatalogItemIndex]
            ?: model.childrenByCatalogItem.values.firstOrNull()
            ?: emptyList()

        val containerModifier = modifierFactory.createModifier(
            model.ownModifiers,
            model.conditionalTransitionModifiers,
            breakpointIndex,
            isDarkModeEnabled,
            isLandscape,
            offerState = offerState,
        )
            .then(modifier)
            .then(
                if (containerProperties.alignmentBias == AlignmentUiModel.Stretch.bias || updateWrapContentWidth) {
                    // Pins the width to the widest child's maximum intrinsic width, so stretched
                    // children share one finite width.
                    Modifier.width(IntrinsicSize.Max)
                } else {
                    // An empty Modifier leaves the width to the parent and the content.
                    Modifier
                },
            )

        // Stretch is not passed to the column as a bias. Children without their own alignment are
        // placed from the start edge, and the width comes from the IntrinsicSize.Max pin.
        val horizontalAlignment = BiasAlignment.Horizontal(
            if (containerProperties.alignmentBias == AlignmentUiModel.Stretch.bias) {
                AlignmentUiModel.Start.bias
            } else {
                containerProperties.alignmentBias
            },
        )

        Column(
            modifier = containerModifier,
            verticalArrangement = containerProperties.verticalArrangement,
            horizontalAlignment = horizontalAlignment,
        ) {
            // Null entries in the child list are skipped, without leaving space for them.
            activeChildren.forEach { child ->
                child?.let {
                    // Layout properties come from the result of findWrappedChild, but the factory
                    // below still receives the original child.
                    val wrappedChild = findWrappedChild(it)
                    val childProperties = modifierFactory.createContainerUiProperties(
                        wrappedChild.containerProperties,
                        breakpointIndex = breakpointIndex,
                        isDarkModeEnabled = isDarkModeEnabled,
                    )
                    val childModifier = Modifier
                        .then(
                            childProperties.weight?.let {
                                // Weight is only available in ColumnScope and shares the column's
                                // remaining height among the weighted children.
                                Modifier.weight(weight = it.toFloat())
                            } ?: Modifier,
                        )
                        .then(
                            childProperties.selfAlignmentBias?.let { selfAlignmentBias ->
                                if (selfAlignmentBias.toFloat() == AlignmentUiModel.Stretch.bias) {
                                    // A state write during composition schedules a recomposition,
                                    // in which the container modifier picks up the intrinsic-width
                                    // pin.
                                    updateWrapContentWidth = true
                                    Modifier
                                } else {
                                    // Overrides the column's horizontal alignment for this child
                                    // only.
                                    Modifier.align(BiasAlignment.Horizontal(selfAlignmentBias.toFloat()))
                                }
                            } ?: Modifier,
                        )
                    factory.CreateComposable(
                        it,
                        childModifier,
                        isDarkModeEnabled,
                        offerState,
                        isLandscape,
                        breakpointIndex,
                        onEventSent,
                    )
                }
            }
        }
    }
}
