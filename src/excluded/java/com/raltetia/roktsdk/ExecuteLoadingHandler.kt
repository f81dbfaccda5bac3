/*
 * Marks the start of an experience request by recording the request start time for the selection
 * id, then telling each listener registered for the view name to show a loading indicator.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.txn.Experience
import kotlinx.coroutines.flow.FlowCollector

internal class ExecuteLoadingHandler(
    private val implementation: RoktInternalImplementation,
    private val selectionId: String,
    private val viewName: String,
) {
    suspend operator fun invoke(collector: FlowCollector<Experience>) {
        implementation.timingsRepository.setExperiencesRequestStartTime(selectionId)
        implementation.applicationStateRepository.getAllEventListener(viewName).forEach { listener ->
            listener.onEvent(RoktEvent.ShowLoadingIndicator)
        }
    }
}
