/*
 * Loads and shows a remote image with Coil, choosing the light or dark URL from the current theme.
 * The ImageLoader comes from the layout's dependency container through LocalLayoutComponent, and
 * the request is built from the current Context. ModifierFactory supplies the model's own
 * modifiers, which are chained after the caller's modifier together with accessibility semantics.
 */
package com.raltetia.roktux.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import coil3.ImageLoader
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.di.layout.LocalLayoutComponent
import com.raltetia.roktux.viewmodel.layout.LayoutContract
import com.raltetia.roktux.viewmodel.layout.OfferUiState

public class ImageComponent(
    private val modifierFactory: ModifierFactory
) : ComposableComponent<LayoutSchemaUiModel.ImageUiModel> {
    @Composable
    override fun Render(
        model: LayoutSchemaUiModel.ImageUiModel,
        modifier: Modifier,
        isFocused: Boolean,
        offerState: OfferUiState,
        isDarkMode: Boolean,
        index: Int,
        onEventSent: (LayoutContract.LayoutEvent) -> Unit
    ) {
        // Set once the image fails to load; reset when the dark mode changes
        val loadError = remember(isDarkMode) { mutableStateOf(false) }

        // Dark mode prefers a non-blank dark URL and falls back to the light URL
        val resolvedUrl = if (isDarkMode) {
            model.darkUrl?.takeIf { it.isNotBlank() } ?: model.lightUrl
        } else {
            model.lightUrl
        }
        // No usable URL means nothing is emitted; in dark mode this happens only when both URLs
        // are null or blank.
        if (resolvedUrl.isNullOrBlank()) return

        // After onError sets the flag, the next recomposition returns here and the image leaves
        // the composition, so a failed image takes no space. Because the state is keyed on
        // isDarkMode, switching theme creates fresh state and tries the other URL again.
        if (loadError.value) return

        // Without a scale type, the image is drawn at its own size instead of being fitted to the
        // bounds.
        val contentScale = model.scaleType ?: ContentScale.None

        val imageRequest = ImageRequest.Builder(LocalContext.current)
            .data(resolvedUrl)
            .build()

        val contentDescription = model.alt

        val imageLoader = LocalLayoutComponent.current.get(ImageLoader::class.java)
        val localModifier = modifierFactory.createModifier(
            model.ownModifiers,
            model.conditionalTransitionModifiers,
            index,
            isFocused,
            isDarkMode,
            offerState
        )
        // Here the caller's modifier comes first and the model's modifiers follow, the reverse of
        // the order IconComponent uses.
        AsyncImage(
            model = imageRequest,
            contentDescription = contentDescription,
            imageLoader = imageLoader,
            modifier = modifier.then(localModifier.semantics(mergeDescendants = false) {
                // If alt-text is empty it is skipped by accessibility services
                if (model.alt.isNullOrBlank()) {
                    hideFromAccessibility()
                }
            }),
            onError = { loadError.value = true },
            contentScale = contentScale
        )
    }
}
