/*
 * Shows a rich-text layout model as a Compose Text whose content is parsed from HTML. It resolves
 * the model's value against the offer state, then asks the modifier factory for two text styles.
 * One is for the body text and the other for links, which falls back to the body styles. Both go
 * to asHTML, which builds the annotated string, and each link tap is sent on as a UrlSelected
 * event that carries the model's openLinks setting. Nothing is drawn when the value resolves to
 * null or is empty.
 */
package com.raltetia.roktux.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextOverflow
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.RichTextUiModel
import com.raltetia.roktux.utils.getValue
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState

/**
 * Holds no state besides the injected factory, which supplies the text styles and the layout
 * modifier for every render.
 */
internal class RichTextComponent(
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<RichTextUiModel> {

    @Composable
    override fun Render(
        model: RichTextUiModel,
        modifier: Modifier,
        isSelected: Boolean,
        offerState: OfferUiState,
        isLast: Boolean,
        index: Int,
        onEventSent: (LayoutEvent) -> Unit
    ) {
        // A null value ends this composition early, so neither style is built and no Text is
        // emitted.
        val value = model.value.getValue(offerState, offerState.viewableItems) ?: return
        val textStyle = modifierFactory.createTextStyle(
            value = value,
            textStyles = model.textStyles,
            index = index,
            isSelected = isSelected,
            isLast = isLast,
            offerState = offerState,
            isRichText = true,
            onEventSent = onEventSent,
            conditionalTransitionTextStyling = model.conditionalTransitionTextStyling
        )
        // Only the body style receives conditionalTransitionTextStyling, so conditional
        // transitions change body text but not link styling.
        val linkTextStyle = modifierFactory.createTextStyle(
            value = value,
            textStyles = model.linkStyles,
            index = index,
            isSelected = isSelected,
            isLast = isLast,
            offerState = offerState,
            fallbackTextStyles = model.textStyles,
            isRichText = true,
            onEventSent = onEventSent
        )

        // The check is on the resolved value, while the markup actually parsed is textStyle.value
        // as returned by the factory.
        if (value.isNotEmpty()) {
            // Only these typography fields are copied into the span style; asHTML applies it to
            // every URL range, where it overrides the body style's color, font and decoration.
            val linkStyle = SpanStyle(
                color = linkTextStyle.textStyle.color,
                fontSize = linkTextStyle.textStyle.fontSize,
                fontWeight = linkTextStyle.textStyle.fontWeight,
                fontStyle = linkTextStyle.textStyle.fontStyle,
                fontFamily = linkTextStyle.textStyle.fontFamily,
                letterSpacing = linkTextStyle.textStyle.letterSpacing,
                baselineShift = linkTextStyle.textStyle.baselineShift,
                textDecoration = linkTextStyle.textStyle.textDecoration
            )
            // The factory's modifiers come first and the caller's modifier is chained after them,
            // while text beyond lineLimit lines is ellipsized.
            Text(
                text = asHTML(
                    html = textStyle.value,
                    fontSize = textStyle.textStyle.fontSize,
                    style = linkStyle,
                    textTransform = textStyle.textTransform,
                    linkTextTransform = linkTextStyle.textTransform,
                    onUrlSelected = { url ->
                        onEventSent(
                            LayoutEvent.UrlSelected(
                                url = url,
                                openLinks = model.openLinks
                            )
                        )
                    }
                ),
                modifier = modifierFactory.createModifier(
                    ownModifiers = model.ownModifiers,
                    conditionalTransitionModifiers = model.conditionalTransitionModifiers,
                    index = index,
                    isSelected = isSelected,
                    isLast = isLast,
                    offerState = offerState
                ).then(modifier),
                overflow = TextOverflow.Ellipsis,
                maxLines = textStyle.lineLimit,
                style = textStyle.textStyle
            )
        }
    }
}
