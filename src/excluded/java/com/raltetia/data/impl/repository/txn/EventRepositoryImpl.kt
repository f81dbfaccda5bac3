/*
 * Collects outgoing events into batches, posts them to the events data source, and records which
 * ones were sent so that later copies are skipped. Callers emit events into a shared flow through
 * postEvent, and a collector started at construction turns that flow into batches. Each batch has
 * duplicates and already-sent events removed, is posted, and then updates the real-time event
 * store and the cached view state. postEvents and replayOfflineQueue post lists directly, without
 * the batching flow. Failed posts go to the offline queue and may be reported to diagnostics,
 * except after a 401, which drops the events.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.coroutine.chunk
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.event.EventNameValueModel
import com.raltetia.core.model.event.EventRequestModel
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.model.event.ObjectDataModel
import com.raltetia.core.models.ExperiencesViewState
import com.raltetia.core.models.RealTimeEvent
import com.raltetia.core.utilities.Utils
import com.raltetia.core.utilities.Utils.shouldReportToDiagnostics
import com.raltetia.core.utilities.Utils.toDiagnosticsString
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktExperienceRepository
import com.raltetia.data.api.RoktViewStateRepository
import com.raltetia.network.txn.EventsDataSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Suppress("TooManyFunctions")
class EventRepositoryImpl(
    roktCoroutineApplicationScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val datasource: EventsDataSource,
    private val roktDiagnosticRepository: RoktDiagnosticRepository,
    private val experienceRepository: RoktExperienceRepository,
    private val viewStateRepository: RoktViewStateRepository,
    private val realTimeEventStore: RealTimeEventStore,
    private val offlineEventQueueStore: OfflineEventQueueStore,
) : RoktEventRepository {
    // The replay cache keeps events posted before the collector below has subscribed.
    private val _eventsQueue = MutableSharedFlow<EventRequestModel>(replay = 25)
    /**
     * Written by the collector, by postEvents and by updateSentEventHashes, so it uses a
     * concurrent key set. It holds hashes of every sent event except SignalUserInteraction.
     */
    private val _sentEventHashes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Conflated, so several flush calls made before the collector reads the channel count as one
     * signal.
     */
    private val _flushSignal = Channel<Unit>(Channel.CONFLATED)

    init {
        // Runs for the life of the application scope. Nothing is posted from the shared flow
        // unless this collector is active.
        roktCoroutineApplicationScope.launch(ioDispatcher) {
            // Batch queued events; a flush signal emits the pending batch early
            _eventsQueue.chunk(
                25L,
                25,
                _flushSignal,
            ).collect { eventRequests ->
                eventRequests
                    .distinct()
                    .filterSentEvents()
                    .ifEmpty { null }
                    ?.let { processEventQueue(it) }
            }
        }
    }

    /**
     * Posting comes first. The store update, the new hashes and the view-state cache happen only
     * after postEvents returns, so a failed batch is never marked as sent and can be sent again
     * later from the offline queue.
     */
    private suspend fun processEventQueue(events: List<EventRequestModel>): Unit = withContext(ioDispatcher) {
        try {
            val txnEvents = events.map { EventMapper.toEvent(it) }
            datasource.postEvents(txnEvents)

            realTimeEventStore.batchUpdateEventOccurred(events)

            // SignalUserInteraction events add no hash, so repeated interactions are never
            // filtered out.
            val newEventHashes = events
                .filter(::shouldDeduplicate)
                .map { it.getHashString() }
            _sentEventHashes.addAll(newEventHashes)

            viewStateRepository.cacheExperiencesViewState(buildViewState())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            reportEventFailure(exception, events)
        }
    }

    override suspend fun postEvent(
        event: EventTypeModel,
        sessionId: String?,
        parentGuid: String?,
        token: String?,
        timeStamp: Long?,
        pageInstanceGuid: String?,
        objectDataModel: ObjectDataModel?,
        extraMetadata: List<EventNameValueModel>,
        attributes: List<EventNameValueModel>?,
    ) {
        // A fresh offerInstanceGuid is made for each call, even when every other argument is the
        // same.
        val offerInstanceGuid = UUID.randomUUID().toString()
        val systemMetadata = mutableListOf<EventNameValueModel>().apply {
            add(EventNameValueModel("captureMethod", "ClientProvided"))
            // For example, null gives the current time, 1700 is used as given, and 0 or -5 gives
            // null, so no clientTimeStamp entry is added.
            val normalizedTimestamp = when {
                timeStamp == null -> System.currentTimeMillis()
                timeStamp > 0 -> timeStamp
                else -> null
            }
            normalizedTimestamp?.let { resolvedTimestamp ->
                val formatted = Utils.roktDateFormat.format(Date(resolvedTimestamp))
                add(EventNameValueModel("clientTimeStamp", formatted))
            }
            // Caller metadata comes after the captureMethod and clientTimeStamp entries.
            addAll(extraMetadata)
        }

        _eventsQueue.emit(
            EventRequestModel(
                sessionId,
                event,
                token,
                parentGuid,
                pageInstanceGuid,
                offerInstanceGuid,
                objectDataModel,
                attributes,
                systemMetadata,
            )
        )
        // The flush is signalled only after emit returns, so this event is already buffered for
        // the batching collector; if the collector has not taken it yet, it goes in the next batch.
        if (event in PRIORITY_FLUSH_EVENTS) {
            flush()
        }
    }

    /**
     * Merges hashes into the current set. Hashes already present are kept, and new ones are added.
     */
    override fun updateSentEventHashes(sentEventHashes: Set<String>) {
        _sentEventHashes.addAll(sentEventHashes)
    }

    override fun flush() {
        // trySend does not suspend, so flush can be called from non-suspending code.
        _flushSignal.trySend(Unit)
    }

    override fun restoreRealTimeEvents(cachedEvents: List<RealTimeEvent>?) {
        realTimeEventStore.loadFromCache(cachedEvents)
    }

    /**
     * Posts right away on the caller's context, without the batching flow or the distinct step
     * that the collector applies.
     */
    override suspend fun postEvents(eventRequests: List<EventRequestModel>) {
        try {
            // Skip events whose hashes are already in _sentEventHashes,
            // which is updated after each successful batch
            val filteredEvents = eventRequests.filter { event ->
                !(shouldDeduplicate(event) && _sentEventHashes.contains(event.getHashString()))
            }

            // When every event is already sent, nothing is posted and the view state is not cached
            // again.
            if (filteredEvents.isEmpty()) return

            datasource.postEvents(filteredEvents.map { EventMapper.toEvent(it) })

            val newEventHashes = filteredEvents
                .filter { shouldDeduplicate(it) }
                .map { it.getHashString() }
            _sentEventHashes.addAll(newEventHashes)

            realTimeEventStore.batchUpdateEventOccurred(filteredEvents)

            viewStateRepository.cacheExperiencesViewState(buildViewState())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            reportEventFailure(exception, eventRequests)
        }
    }

    override suspend fun replayOfflineQueue() {
        // Each replayable list is posted on its own. A list that fails again goes back through
        // reportEventFailure, which enqueues it unless the failure was a 401.
        offlineEventQueueStore.takeReplayable().forEach { events ->
            postEvents(events)
        }
    }

    override suspend fun postPurchaseEvent(layoutId: String, catalogItemId: String, status: Boolean) {
        // Finds the catalog item by following the saved experience, then the plugin whose id is
        // layoutId, then its slots and offers. If any step is missing, the method returns without
        // posting an event.
        withContext(ioDispatcher) {
            val experience = experienceRepository.getSavedExperience() ?: return@withContext

            val targetSlots = experience
                .plugins
                ?.find { it.plugin.id == layoutId }
                ?.plugin
                ?.config
                ?.slots
                ?: return@withContext

            val allCatalogItems = targetSlots.flatMap {
                it.offer?.catalogItems ?: emptyList()
            }

            val selectedCatalogItem =
                allCatalogItems.find { it.catalogItemId == catalogItemId } ?: return@withContext

            // true posts the instant-purchase signal, and false posts the failure signal.
            val eventName = if (status) {
                EventTypeModel.SignalCartItemInstantPurchase
            } else {
                EventTypeModel.SignalCartItemInstantPurchaseFailure
            }

            // The remaining postEvent parameters take their declared defaults.
            postEvent(
                event = eventName,
                sessionId = experience.sessionId,
                parentGuid = selectedCatalogItem.instanceGuid,
                token = selectedCatalogItem.token,
                attributes = listOf(EventNameValueModel("catalogItemId", catalogItemId))
            )
        }
    }

    /**
     * Pairs the current sent-event hashes with the store's real-time events, which may be null.
     */
    private fun buildViewState() = ExperiencesViewState(
        sentEventHashes = _sentEventHashes,
        realTimeEvents = realTimeEventStore.getRealTimeEvents()?.events,
    )

    /**
     * Only SignalUserInteraction is exempt from the sent-hash check.
     */
    private fun shouldDeduplicate(event: EventRequestModel): Boolean = event.eventType != EventTypeModel.SignalUserInteraction

    /**
     * Uses the same test as the filter in postEvents.
     */
    private fun List<EventRequestModel>.filterSentEvents(): List<EventRequestModel> = filter { event ->
        !(shouldDeduplicate(event) && _sentEventHashes.contains(event.getHashString()))
    }

    private suspend fun reportEventFailure(
        throwable: Throwable,
        events: List<EventRequestModel>,
    ) {
        // On HTTP 401 the events are not queued offline. A diagnostic with a fixed code attribute
        // is posted, and the method returns before the shouldReportToDiagnostics check.
        if (throwable is HttpException && throwable.code() == 401) {
            roktDiagnosticRepository.postDiagnostics(
                errorType = DiagnosticErrorTypeModel.EVENT,
                errorMessage = "Dropped ${events.size} event(s) after 401 " +
                    "on /v2/sessions/events",
                sessionId = events.firstOrNull()?.sessionId,
                attributes = mapOf("code" to "[TXN_EVENTS_401]"),
            )
            return
        }

        // Every other failure queues the events first, so they are kept whether or not a
        // diagnostic is sent.
        offlineEventQueueStore.enqueue(events)
        if (!shouldReportToDiagnostics(throwable)) return
        roktDiagnosticRepository.postDiagnostics(
            errorType = DiagnosticErrorTypeModel.EVENT,
            errorMessage = throwable.toDiagnosticsString(),
            sessionId = events.firstOrNull()?.sessionId,
        )
    }

    companion object {
        /**
         * Posting any of these events through postEvent also signals a flush.
         */
        private val PRIORITY_FLUSH_EVENTS = setOf(
            EventTypeModel.SignalResponse,
            EventTypeModel.SignalGatedResponse,
            EventTypeModel.SignalTimeOnSite,
        )
    }
}
