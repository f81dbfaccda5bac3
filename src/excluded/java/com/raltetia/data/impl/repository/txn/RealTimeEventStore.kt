/*
 * Records which defined real-time events have occurred and builds a payload from them.
 * setRealTimeEvents replaces the definitions, keyed by parent guid, and clears the triggered set.
 * batchUpdateEventOccurred and loadFromCache add only events that match a current definition, so
 * definitions must be set first. getRealTimeEvents reads the set without clearing it. Every method
 * runs under the same lock.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.model.event.EventNameValueModel
import com.raltetia.core.model.event.EventRequestModel
import com.raltetia.core.models.RealTimeEvent
import com.raltetia.network.api.RealTimeEvents
import com.raltetia.network.model.txn.ExperienceEventData
import com.raltetia.network.model.txn.ExperienceRealTimeEvent

/**
 * RealTimeEventStore
 *
 * Usage:
 * // 1. Set the real-time event definitions
 * realTimeEventStore.setRealTimeEvents(eventData)
 *
 * // 2. Record events when they occur
 * realTimeEventStore.batchUpdateEventOccurred(eventList)
 *
 * // 3. Build the real-time events payload
 * val realTimeEvents = realTimeEventStore.getRealTimeEvents()
 *
 * // 4. Optional: Restore from cache
 * realTimeEventStore.loadFromCache(savedRealTimeEvents)
 */
internal class RealTimeEventStore(
    private val sessionManager: SessionManager
) {
    private val lock = Any()
    private val realTimeEvents = mutableMapOf<String, ExperienceEventData>()
    private val triggeredRealTimeEvents = mutableSetOf<RealTimeEvent>()

    /**
     * Clearing the triggered set first means events matched against earlier definitions never
     * survive a redefinition.
     */
    fun setRealTimeEvents(eventData: Map<String, ExperienceEventData>) = synchronized(lock) {
        triggeredRealTimeEvents.clear()
        realTimeEvents.clear()
        realTimeEvents.putAll(eventData)
    }

    fun batchUpdateEventOccurred(events: List<EventRequestModel>) = synchronized(lock) {
        // With no definitions, no event could match, so the batch is skipped.
        if (realTimeEvents.isEmpty()) return@synchronized
        // The lookup is by parentGuid, then by the event type's name; the payload comes from the
        // definition and the timestamp from the event metadata.
        events.forEach { event ->
            realTimeEvents[event.parentGuid]
                ?.events
                ?.get(event.eventType.name)
                ?.let { realTimeEvent ->
                    triggeredRealTimeEvents.add(
                        RealTimeEvent(
                            eventType = realTimeEvent.eventType,
                            clientTimestamp = event.metadata.getClientTimestamp(),
                            parentGuid = event.parentGuid,
                            payload = realTimeEvent.payload,
                        )
                    )
                }
        }
    }

    fun getRealTimeEvents(): RealTimeEvents? = synchronized(lock) {
        // Returns null when there is no session or nothing has triggered. Otherwise it returns at
        // most 50 events, taken in the set's iteration order.
        if (sessionManager.getSessionId() == null || triggeredRealTimeEvents.isEmpty()) return@synchronized null
        RealTimeEvents(
            version = "1.0",
            events = triggeredRealTimeEvents
                .toList()
                .take(50)
        )
    }

    fun loadFromCache(cachedEvents: List<RealTimeEvent>?) = synchronized(lock) {
        // Only restore events that are still defined for their parent
        cachedEvents?.forEach { cachedEvent ->
            val isValid = realTimeEvents[cachedEvent.parentGuid]
                ?.events
                ?.values
                ?.any { it.eventType == cachedEvent.eventType } == true
            // Unlike recording, this matches eventType against every definition under the parent
            // rather than looking it up by key; a null list adds nothing.
            if (isValid) {
                triggeredRealTimeEvents.add(cachedEvent)
            }
        }
    }

    /**
     * Without a clientTimeStamp entry, the timestamp is an empty string.
     */
    private fun List<EventNameValueModel>.getClientTimestamp(): String =
        firstOrNull { it.name == "clientTimeStamp" }?.value ?: ""
}
