/*
 * Renders a row layout model as a Compose Row, building its modifier and arrangement from
 * container properties resolved for the current breakpoint and pressed state. Each non-null child
 * is then rendered through the layout factory. A child's weight and vertical self-alignment come
 * from its wrapped child's container properties. Stretch alignment, on the row or on any child,
 * works by giving the row an intrinsic minimum height and letting children fill it.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import com.raltetia.modelmapper.uimodel.AlignmentUiModel
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState

class RowComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<LayoutSchemaUiModel.RowUiModel> {

    @Composable
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun Render(
        model: LayoutSchemaUiModel.RowUiModel,
        modifier: Modifier,
        isPressed: Boolean,
        offerState: OfferUiState,
        isDarkModeEnabled: Boolean,
        breakpointIndex: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        val containerProperties = modifierFactory.createContainerUiProperties(
            model.containerProperties,
            breakpointIndex,
            isPressed,
        )
        // Set once any child stretches to fill the row height
        val hasStretchedChildren = remember {
            mutableStateOf(false)
        }
        // The row's own and conditional modifiers come first, then the caller's modifier, then the
        // height rule. With IntrinsicSize.Min the row takes its tallest child's minimum intrinsic
        // height, so children given fillMaxHeight match that height instead of the maximum
        // available. The flag is written while children compose, so a child's stretch only adds
        // this height from the following recomposition.
        val baseModifier = modifierFactory.createModifier(
            model.ownModifiers,
            model.conditionalTransitionModifiers,
            breakpointIndex,
            isPressed,
            isDarkModeEnabled,
            offerState,
        ).then(modifier)
            .then(
                if (containerProperties.alignmentBias == AlignmentUiModel.Stretch.bias ||
                    hasStretchedChildren.value
                ) {
                    Modifier.height(IntrinsicSize.Min)
                } else {
                    Modifier
                },
            )
        Row(
            modifier = if (model.isScrollable) {
                baseModifier.horizontalScroll(rememberScrollState())
            } else {
                baseModifier
            },
            horizontalArrangement = containerProperties.horizontalArrangement,
            verticalAlignment = BiasAlignment.Vertical(
                if (containerProperties.alignmentBias == AlignmentUiModel.Stretch.bias) {
                    AlignmentUiModel.Start.bias
                } else {
                    containerProperties.alignmentBias
                },
            ),
        ) {
            model.children.forEach {
                it?.let {
                    // Layout attributes are read from the wrapped child, but `it` itself is what
                    // gets passed to the factory.
                    val wrappedChild = it.findWrappedChild()
                    // This local starts empty and shadows the parameter, so the row's incoming
                    // modifier never reaches children. Weight, alignment and height are chained
                    // onto it in that order.
                    var modifier: Modifier = Modifier

                    val childContainerProperties =
                        modifierFactory.createContainerUiProperties(
                            wrappedChild.containerProperties,
                            breakpointIndex,
                            isPressed,
                        )
                    childContainerProperties.weight?.let { weight ->
                        modifier = modifier.then(Modifier.weight(weight.toFloat()))
                    }
                    childContainerProperties.selfAlignmentBias?.let { selfAlignmentBias ->
                        if (selfAlignmentBias.toFloat() == AlignmentUiModel.Stretch.bias) {
                            hasStretchedChildren.value = true
                            modifier = modifier.then(
                                Modifier.fillMaxHeight(),
                            )
                        } else {
                            modifier = modifier.then(
                                Modifier.align(BiasAlignment.Vertical(selfAlignmentBias.toFloat())),
                            )
                        }
                    }

                    // Row-level stretch makes every child fill the height, including children that
                    // have a non-stretch self alignment.
                    if (containerProperties.alignmentBias == AlignmentUiModel.Stretch.bias) {
                        modifier = modifier.then(Modifier.fillMaxHeight())
                    }

                    factory.CreateComposable(
                        it,
                        modifier,
                        isPressed,
                        offerState,
                        isDarkModeEnabled,
                        breakpointIndex,
                        onEventSent,
                    )
                }
            }
        }
    }
}
