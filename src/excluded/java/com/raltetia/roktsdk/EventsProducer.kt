/*
 * Bridges the implementation's callback-based event listeners into a coroutine producer channel.
 * invoke resolves a view name, registers a listener under it that pushes each event into the
 * channel with trySend, and reports that name through the optional callback. It then suspends
 * until the channel closes and unregisters under the same name.
 */
package com.raltetia.roktsdk

import com.raltetia.core.utilities.getTimeStampedViewName
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class EventsProducer(
    private val viewName: String,
    private val isGlobal: Boolean,
    private val viewNameAlreadyTimeStamped: Boolean,
    private val implementation: RoktInternalImplementation,
    private val onListenerRegistered: ((String) -> Unit)?,
) {
    suspend operator fun invoke(scope: ProducerScope<RoktEvent>) {
        // An empty name only falls back to the fixed default key when the producer is global; a
        // non-global empty name is kept as it is.
        val initialViewName = if (viewName.isEmpty() && isGlobal) {
            "DEFAULT_ROKT_INIT_EVENT"
        } else {
            viewName
        }
        val timeStampedViewName =
            if (viewNameAlreadyTimeStamped) {
                initialViewName
            } else {
                getTimeStampedViewName(initialViewName)
            }
        // Forwards every received event into the producer's channel
        val producerEventListener = object : RoktEventListener {
            override fun onEvent(event: RoktEvent) {
                scope.trySend(event)
            }
        }
        implementation.registerRoktEventListener(
            producerEventListener,
            timeStampedViewName,
        )
        onListenerRegistered?.invoke(timeStampedViewName)
        scope.awaitClose { implementation.unregisterRoktEventListener(timeStampedViewName) }
    }
}
