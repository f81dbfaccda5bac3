/*
 * Renders a button that pages through offers in steps of offerState.viewableItems. It derives the
 * current and total page numbers from the offer indices. On click it sends LayoutVariantNavigated
 * to move currentOfferIndex one page forward or back, depending on model.progressionDirection,
 * unless the boundary page is already reached. Drawing and click handling are delegated to
 * ButtonComponent.
 */
package com.raltetia.roktux.component.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.ProgressControlUiModel
import com.raltetia.modelmapper.uimodel.ProgressUiDirection
import com.raltetia.roktux.component.ComposableComponent
import com.raltetia.roktux.component.LayoutUiModelFactory
import com.raltetia.roktux.component.ModifierFactory
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.LayoutVariantNavigated
import com.raltetia.roktux.viewmodel.layout.OfferUiState
import kotlin.math.ceil

internal class ProgressControlComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<ProgressControlUiModel> {

    @Composable
    override fun Render(
        model: ProgressControlUiModel,
        modifier: Modifier,
        isHighestComponentInStack: Boolean,
        offerState: OfferUiState,
        isActive: Boolean,
        index: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        // Kept with remember and recomputed only when the offer index or page width changes; with
        // currentOfferIndex 4 and viewableItems 2, ceil(4.0 / 2) gives page 2.
        val currentPage =
            remember(offerState.currentOfferIndex, offerState.viewableItems) {
                ceil(offerState.currentOfferIndex.toDouble() / offerState.viewableItems).toInt()
            }
        // Rounding up counts a partial last page, so lastOfferIndex 5 with viewableItems 2 gives
        // ceil(2.5) = 3.
        val totalPage =
            remember(offerState.lastOfferIndex, offerState.viewableItems) {
                ceil(offerState.lastOfferIndex.toDouble() / offerState.viewableItems).toInt()
            }

        ButtonComponent(
            model = model,
            factory = factory,
            modifierFactory = modifierFactory,
            modifier = modifier,
            offerState = offerState,
            isActive = isActive,
            index = index,
            isClickable = true,
            onEventSent = onEventSent,
            onClick = {
                if (model.progressionDirection == ProgressUiDirection.Forward) {
                    // With page 2 of 3 from the examples above, a forward click targets index 4 +
                    // 2 = 6; at page 3 nothing is sent.
                    if (currentPage < totalPage) {
                        onEventSent(
                            LayoutVariantNavigated(
                                variantIndex = offerState.currentOfferIndex + offerState.viewableItems,
                            ),
                        )
                    }
                } else {
                    // For a positive viewableItems the page is above 0 exactly when
                    // currentOfferIndex is above 0, so a click on the first page sends nothing.
                    if (currentPage > 0) {
                        onEventSent(
                            LayoutVariantNavigated(
                                variantIndex = offerState.currentOfferIndex - offerState.viewableItems,
                            ),
                        )
                    }
                }
            },
        )
    }
}
