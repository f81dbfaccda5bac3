/*
 * Renders a link button whose click sends a UrlSelected event carrying the model's src and
 * openLinks value through onEventSent; layout, styling and the button itself come from
 * ButtonComponent.
 */
package com.raltetia.roktux.component.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.StaticLinkUiModel
import com.raltetia.roktux.component.ComposableComponent
import com.raltetia.roktux.component.LayoutUiModelFactory
import com.raltetia.roktux.component.ModifierFactory
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent.UrlSelected
import com.raltetia.roktux.viewmodel.layout.OfferUiState

/**
 * Holds only the factories passed on to ButtonComponent; Render accepts isHighestComponentInStack
 * but does not use it.
 */
internal class StaticLinkComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<StaticLinkUiModel> {

    @Composable
    override fun Render(
        model: StaticLinkUiModel,
        modifier: Modifier,
        isHighestComponentInStack: Boolean,
        offerState: OfferUiState,
        isActive: Boolean,
        index: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        // Unlike the other button components, isClickable is not passed here, so ButtonComponent's
        // default for it applies; the click only reports the selection and opens no URL in this
        // method.
        ButtonComponent(
            model = model,
            factory = factory,
            modifierFactory = modifierFactory,
            modifier = modifier,
            offerState = offerState,
            isActive = isActive,
            index = index,
            onEventSent = onEventSent,
            onClick = {
                onEventSent(
                    UrlSelected(
                        url = model.src,
                        openLinks = model.openLinks,
                    ),
                )
            },
        )
    }
}
