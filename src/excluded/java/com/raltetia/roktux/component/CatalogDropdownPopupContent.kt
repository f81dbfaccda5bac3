/*
 * Supplies the popup body of the catalog dropdown. The content lambda reads caller-owned state
 * (head size and placement) and sizes a Box to the dropdown head. Inside it renders the
 * component's option list with a selection callback. On a pick, the callback combines the new
 * option with the current selections and asks the component for the matching catalog item. It
 * records the pending index, sends a custom-state event and then, only on a match, the active-item
 * and interaction events. Finally it collapses the popup and may run field validation. The
 * MutableState holders are passed in, so writes here are seen by whoever created them.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.event.RoktUserInteractionAction
import com.raltetia.roktux.event.RoktUserInteractionContext
import com.raltetia.roktux.validation.ValidationCoordinator
import com.raltetia.roktux.validation.ValidationStatus
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState

/**
 * Popup content of the catalog dropdown.
 *
 * Holds the [CatalogDropdownComponent] and the state the option list needs
 * to render and to handle a selected option.
 */
@Suppress("LongParameterList")
internal class CatalogDropdownPopupContent(
    private val density: Density,
    private val headSize: MutableState<IntSize>,
    private val component: CatalogDropdownComponent,
    private val model: LayoutSchemaUiModel.CatalogDropdownUiModel,
    private val selectedIndex: Int?,
    private val isDarkModeEnabled: Boolean,
    private val breakpointIndex: Int,
    private val offerState: OfferUiState,
    private val onEventSent: (LayoutEvent) -> Unit,
    private val pendingSelectedIndex: MutableState<Int?>,
    private val validationFieldKey: String?,
    private val validationStatus: MutableState<ValidationStatus>,
    private val validationCoordinator: ValidationCoordinator,
    private val popupPlacement: MutableState<CatalogDropdownPopupPlacement>,
    private val isExpanded: MutableState<Boolean>,
) {
    /**
     * The popup
     * body. Wraps the option list in a ``Box`` whose width is pinned to the
     * dropdown head. The rounded corners follow the current below/above placement.
     */
    public val content: @Composable () -> Unit =
        {
            val headSizePx = headSize.value
            val headWidthDp = with(density) { headSizePx.width.toDp() }
            Box(
                modifier = Modifier.requiredWidth(headWidthDp),
                contentAlignment =
                    Alignment.TopStart,
            ) {
                // Only the rounded corners depend on the popup placement.
                val borderCornerRadiusMode = getBorderCornerRadiusMode(popupPlacement.value)
                // Fills the width that requiredWidth fixed on the Box, so the options line up with
                // the dropdown head.
                val optionListModifier = Modifier.fillMaxWidth()
                // The callback is rebuilt only when one of these keys changes, so a later
                // offerState or model is seen by new picks.
                val optionSelected: (Int) -> Unit =
                    remember(
                        component,
                        model,
                        offerState,
                        onEventSent,
                        validationFieldKey,
                        validationCoordinator,
                        pendingSelectedIndex,
                        validationStatus,
                    ) {
                        fun(optionIndex: Int) {
                            // Adds the pair (attributeIndex, optionIndex) to the current
                            // selections, so the lookup sees this attribute with its new option.
                            // For attributeIndex 1 and optionIndex 2, the pair is 1 to 2.
                            val selections = component.selectedIndices(model, offerState) + (model.attributeIndex to optionIndex)
                            // Null means no catalog item matches the combined selections.
                            val activeCatalogItemIndex = component.resolveActiveCatalogItemIndex(model, selections)
                            // Remember the chosen option as pending.
                            pendingSelectedIndex.value = optionIndex
                            // Sent on every pick, and before the catalog events, so the custom
                            // state holds the option even when no item matches.
                            onEventSent(LayoutEvent.SetCustomState(model.customStateKey, optionIndex))
                            // With no matching item, the active catalog item stays unchanged and
                            // no interaction event is reported.
                            if (activeCatalogItemIndex != null) {
                                onEventSent(LayoutEvent.SetActiveCatalogItem(activeCatalogItemIndex))
                                onEventSent(
                                    LayoutEvent.UserInteractionSelected(
                                        offerState.currentOfferIndex,
                                        RoktUserInteractionAction.DropDownItemSelected,
                                        RoktUserInteractionContext.CatalogDropDown,
                                        activeCatalogItemIndex,
                                    ),
                                )
                            }
                            // The popup closes whether or not an item matched.
                            isExpanded.value = false
                            if (validationFieldKey != null) {
                                // Read before validate runs, so it reflects the status before this
                                // pick.
                                val statusWasInvalid =
                                    validationStatus.value ==
                                        ValidationStatus.INVALID
                                // A field that was invalid is rechecked on every change, even with
                                // validateOnChange off, so its error can clear once a valid option
                                // is picked.
                                if (model.validateOnChange ||
                                    statusWasInvalid
                                ) {
                                    validationCoordinator.validate(validationFieldKey)
                                }
                            }
                        }
                    }
                // Receives the selectedIndex captured at construction, not pendingSelectedIndex.
                component.OptionList(
                    model,
                    selectedIndex,
                    isDarkModeEnabled,
                    breakpointIndex,
                    offerState,
                    onEventSent,
                    borderCornerRadiusMode,
                    optionListModifier,
                    optionSelected,
                )
            }
        }
}
