/*
 * Reports an error from the initialization flow by passing it to the implementation's
 * initComplete.
 */
package com.raltetia.roktsdk

import kotlinx.coroutines.flow.FlowCollector

internal class InitErrorHandler(
    private val implementation: RoktInternalImplementation,
) {
    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) {
        implementation.initComplete(e)
    }
}
