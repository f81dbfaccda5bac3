/*
 * Writes the pager's current page into the layout's custom state, but only when it differs from
 * the value already held, so repeated runs send no duplicate event.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalFoundationApi::class)
internal class RenderPageStateEffect(
    private val pagerState: PagerState,
    private val selectedPageStateValue: Int?,
    private val model: LayoutSchemaUiModel.CatalogImageGalleryUiModel,
    private val onEventSent: (LayoutEvent) -> Unit
) {
    suspend fun CoroutineScope.invoke() {
        // Stored values are one-based: page 0 is written as 1, page 2 as 3.
        val newPageValue = pagerState.currentPage + 1
        if (selectedPageStateValue == null || selectedPageStateValue != newPageValue) {
            onEventSent(LayoutEvent.SetCustomState(model.customStateKey, newPageValue))
        }
    }
}
