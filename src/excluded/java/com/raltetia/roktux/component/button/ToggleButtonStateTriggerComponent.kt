/*
 * Renders a button that toggles a flag stored in offerState.customState under
 * model.customStateKey. On click it reads the current value, sends SetCustomState with the flipped
 * value, then sends UserInteractionSelected tagged with the current offer index. Both events go
 * through the same onEventSent callback, state change first. Rendering and styling are delegated
 * to ButtonComponent.
 */
package com.raltetia.roktux.component.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.ToggleButtonStateTriggerUiModel
import com.raltetia.roktux.component.ComposableComponent
import com.raltetia.roktux.component.LayoutUiModelFactory
import com.raltetia.roktux.component.ModifierFactory
import com.raltetia.roktux.event.RoktUserInteractionAction
import com.raltetia.roktux.event.RoktUserInteractionContext
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.SetCustomState
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.UserInteractionSelected
import com.raltetia.roktux.viewmodel.layout.OfferUiState

/**
 * Keeps no state of its own; the value to flip is read from the offerState passed to each Render
 * call, and isHighestComponentInStack is not used.
 */
internal class ToggleButtonStateTriggerComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<ToggleButtonStateTriggerUiModel> {

    @Composable
    override fun Render(
        model: ToggleButtonStateTriggerUiModel,
        modifier: Modifier,
        isHighestComponentInStack: Boolean,
        offerState: OfferUiState,
        isActive: Boolean,
        index: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        // Any stored value other than 0 counts as on, so a value of 2 flips to 0; after any click
        // the key holds only 0 or 1.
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
                // Flip the custom state between 0 and 1 (missing counts as 0)
                val currentValue = offerState.customState[model.customStateKey] ?: 0
                val nextState = if (currentValue == 0) 1 else 0
                onEventSent(
                    SetCustomState(
                        key = model.customStateKey,
                        value = nextState,
                    ),
                )

                onEventSent(
                    UserInteractionSelected(
                        index = offerState.currentOfferIndex,
                        action = RoktUserInteractionAction.ToggleButtonStateTriggerClick,
                        context = RoktUserInteractionContext.ToggleButtonStateTrigger,
                    ),
                )
            },
        )
    }
}
