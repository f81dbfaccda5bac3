/*
 * When run, sends one SetCustomState event that writes -1 under the gallery model's custom state
 * key; it reads nothing from the scope.
 */
package com.raltetia.roktux.component

import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import kotlinx.coroutines.CoroutineScope

internal class RenderCustomStateEffect(
    private val model: LayoutSchemaUiModel.CatalogImageGalleryUiModel,
    private val onEventSent: (LayoutEvent) -> Unit
) {
    suspend fun CoroutineScope.invoke() {
        onEventSent(LayoutEvent.SetCustomState(model.customStateKey, -1))
    }
}
