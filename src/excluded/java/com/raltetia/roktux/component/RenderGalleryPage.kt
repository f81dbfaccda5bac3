/*
 * Renders one page of the gallery pager: the page index picks an image from galleryImages, and the
 * component's factory draws it at full width with the press, offer, dark-mode and breakpoint
 * values given at construction. Every page gets the same shared values, so only the image differs.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel.ImageUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState

@OptIn(ExperimentalFoundationApi::class)
internal class RenderGalleryPage(
    private val component: CatalogImageGalleryComponent,
    private val galleryImages: List<ImageUiModel>,
    private val isPressed: Boolean,
    private val offerState: OfferUiState?,
    private val isDarkModeEnabled: Boolean,
    private val breakpointIndex: Int,
    private val onEventSent: (LayoutEvent) -> Unit
) {
    @Composable
    operator fun invoke(
        pagerScope: PagerScope,
        page: Int
    ) {
        // page must be a valid index into galleryImages; an index past its end throws.
        component.factory.CreateComposable(
            galleryImages[page],
            Modifier.fillMaxWidth(),
            isPressed,
            offerState,
            isDarkModeEnabled,
            breakpointIndex,
            onEventSent
        )
    }
}
