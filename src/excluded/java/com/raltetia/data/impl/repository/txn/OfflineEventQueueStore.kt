/*
 * Persists batches of events as one cached JSON list so they can be replayed later. enqueue
 * appends a timestamped batch, and takeReplayable returns the batches younger than thirty minutes
 * and deletes the whole entry. Both read through readBatches, which treats a missing or
 * undecodable entry as an empty list. The mutex keeps one read-modify-write from interleaving with
 * another.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.model.event.EventRequestModel
import com.raltetia.core.utilities.TimeProvider
import com.raltetia.network.CacheDataService
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class OfflineEventQueueStore(
    private val cacheDataService: CacheDataService,
    private val json: Json,
    private val timeProvider: TimeProvider,
) {
    // Guards each read-modify-write of the cached queue.
    private val mutex = Mutex()

    suspend fun enqueue(batch: List<EventRequestModel>): Unit = mutex.withLock {
        if (batch.isEmpty()) return@withLock
        // Any exception from reading, encoding or writing is caught here, and enqueue still
        // returns normally.
        runCatching {
            val current = readBatches()
            // Only the 10 most recent batches are kept
            val updated = (current + PersistedBatch(enqueuedAtMs = timeProvider.getCurrentTimeMillis(), events = batch)).takeLast(10)
            cacheDataService.cacheData(CACHE_KEY, json.encodeToString(updated))
        }
    }

    suspend fun takeReplayable(): List<List<EventRequestModel>> = mutex.withLock {
        runCatching {
            val nowMs = timeProvider.getCurrentTimeMillis()
            val replayableBatches = readBatches()
                .filter { nowMs - it.enqueuedAtMs < MAX_BATCH_AGE_MS }
            val events = replayableBatches.map { it.events }
            // The entry is deleted after reading, so expired batches are discarded too; if the
            // delete throws, an empty list is returned.
            cacheDataService.deleteCachedData(CACHE_KEY)
            events
        }.getOrElse { emptyList() }
    }

    private suspend fun readBatches(): List<PersistedBatch> = runCatching {
        cacheDataService.getCachedData(CACHE_KEY)?.let {
            json.decodeFromString<List<PersistedBatch>>(it)
        } ?: emptyList()
    }.getOrElse { emptyList() }

    @Serializable
    private data class PersistedBatch(
        val enqueuedAtMs: Long,
        val events: List<EventRequestModel>,
    )

    companion object {
        private const val CACHE_KEY = "txn_offline_event_queue.json"
        private const val MAX_BATCH_AGE_MS = 30L * 60L * 1000L
    }
}
