/*
 * Handles a failed experience request by sending PlacementFailure to each listener registered for
 * the view name, then clearing the execute lifecycle kept under the time-stamped view name.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.txn.Experience
import kotlinx.coroutines.flow.FlowCollector

internal class ExecuteFailureHandler(
    private val implementation: RoktInternalImplementation,
    private val viewName: String,
    private val timeStampedViewName: String,
) {
    suspend operator fun invoke(collector: FlowCollector<Experience>, e: Throwable) {
        implementation.applicationStateRepository.getAllEventListener(viewName).forEach { listener ->
            listener.onEvent(RoktEvent.PlacementFailure())
        }
        implementation.applicationStateRepository.clearExecuteLifecycle(timeStampedViewName)
    }
}
