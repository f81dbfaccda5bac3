/*
 * Renders an icon glyph as text. The model's value and text styles go through the shared
 * ModifierFactory, which returns the string to show and its style in the icon font. The same
 * factory turns the model's own and conditional transition modifiers into the layout modifier.
 */
package com.raltetia.roktux.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract
import com.raltetia.roktux.viewmodel.layout.OfferUiState

/**
 * Renders an [LayoutSchemaUiModel.IconUiModel] as a [androidx.compose.material3.Text] using the
 * "rokt-icons" font family.
 *
 * The icon's own modifiers (`ownModifiers` and `conditionalTransitionModifiers`) are applied first,
 * followed by the passed [modifier].
 *
 * If [LayoutSchemaUiModel.IconUiModel.value] is an empty string, nothing is rendered.
 */
public class IconComponent(
    private val modifierFactory: ModifierFactory
) : ComposableComponent<LayoutSchemaUiModel.IconUiModel> {
    /**
     * Index, focus, dark mode, offer state and the event callback are not read here; they are only
     * forwarded to the factory, so styling can depend on them.
     */
    @Composable
    override fun Render(
        model: LayoutSchemaUiModel.IconUiModel,
        modifier: Modifier,
        isFocused: Boolean,
        offerState: OfferUiState,
        isDarkMode: Boolean,
        index: Int,
        onEventSent: (LayoutContract.LayoutEvent) -> Unit
    ) {
        // With an empty value, neither factory call runs and nothing is emitted, so the caller's
        // modifier is not applied either.
        if (model.value.isNotEmpty()) {
            // The factory returns both the text and its style, and the Text below shows the
            // returned value rather than model.value directly.
            val textStyle = modifierFactory.createTextStyle(
                value = model.value,
                textStyles = model.textStyles,
                index = index,
                isFocused = isFocused,
                isDarkMode = isDarkMode,
                offerState = offerState,
                fontFamily = "rokt-icons",
                onEventSent = onEventSent
            )
            Text(
                text = textStyle.value,
                style = textStyle.textStyle,
                modifier = modifierFactory.createModifier(
                    ownModifiers = model.ownModifiers,
                    conditionalTransitionModifiers = model.conditionalTransitionModifiers,
                    index = index,
                    isFocused = isFocused,
                    isDarkMode = isDarkMode,
                    offerState = offerState
                ).then(modifier)
            )
        }
    }
}
