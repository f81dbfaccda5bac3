package com.dordetix.recovery

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.google.android.gms.auth.blockstore.Blockstore
import com.google.android.gms.auth.blockstore.BlockstoreClient
import com.google.android.gms.auth.blockstore.DeleteBytesRequest
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest
import com.google.android.gms.auth.blockstore.StoreBytesData
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

@ReactModule(name = RecoveryStoreModule.NAME)
class RecoveryStoreModule(reactContext: ReactApplicationContext) :
    NativeRecoveryStoreSpec(reactContext) {

    companion object {
        const val NAME = "RecoveryStore"
        private const val TAG = "NGL_RECOVERY"
        private const val PREFS_FILE = "ngl_account_recovery"
        private const val KEY_ENVELOPE = "envelope"
        private const val KEY_CLEARED_TS = "cleared_ts"
        private const val BLOCK_STORE_KEY = "ngl_recovery_token"
        private const val ENVELOPE_VERSION = 1

        private const val GMS_READ_TIMEOUT_MS = 1_000L
        private const val GMS_TIMEOUT_MS = 4_000L

        private const val STATUS_OK = "ok"
        private const val STATUS_TIMEOUT = "timeout"
        private const val STATUS_UNAVAILABLE = "unavailable"

        // One coroutine-based mutex per process serializes every read-reconcile-
        // write pass, so a concurrent writer (an in-flight handler or the
        // background reconcile launch) cannot interleave a mirror with stale
        // data. Suspend-friendly: no thread is pinned across GMS awaits.
        private val sinkMutex = Mutex()

        // Cleared generation: clearToken bumps it under the sink mutex before
        // erasing, so a reader suspended across a GMS await cannot mirror prefs
        // back after the clear.
        private val clearGeneration = AtomicLong(0)

        // End-to-end encryption status is logged once per process.
        private val e2eeLogged = AtomicBoolean(false)

    }

    private data class Envelope(val token: String, val ts: Long)

    /**
     * status is one of STATUS_OK, STATUS_TIMEOUT or STATUS_UNAVAILABLE. value is null for the
     * latter two.
     */
    private data class GmsOutcome<T>(val value: T?, val status: String)

    private data class ReadResult(val token: String, val status: String)

    private val scope = CoroutineScope(Dispatchers.IO)

    override fun getName(): String = NAME

    override fun readToken(promise: Promise) {
        // Both sinks are read, the newest ts wins and the losers are
        // reconciled in the background.
        //
        // The read runs under sinkMutex; the reconcile launches on `scope` and
        // queues behind this pass's lock. The clear generation is snapshotted
        // so a clearToken racing the pass stops the reconcile from mirroring
        // the token back.
        val entryGeneration = clearGeneration.get()
        scope.launch {
            val result =
                try {
                    sinkMutex.withLock {
                        readReconciledToken(entryGeneration)
                    }
                } catch (e: Exception) {
                    // Any exception resolves rather than rejects, with an empty token and status
                    // "miss_error", so JS always receives a map.
                    Log.i(TAG, "read miss (error: ${e.javaClass.simpleName})")
                    ReadResult("", "miss_error")
                }
            val payload =
                Arguments.createMap().apply {
                    putString("token", result.token)
                    putString("status", result.status)
                }
            // Every promise in this module is resolved on the main dispatcher.
            withContext(Dispatchers.Main) { promise.resolve(payload) }
        }
    }

    private fun overtakenByClear(generation: Long): Boolean =
        clearGeneration.get() != generation

    /**
     * The caller must hold sinkMutex. Every background step launched here re-acquires it, and none
     * can run before this pass returns.
     */
    private suspend fun readReconciledToken(generation: Long): ReadResult {
        val prefs = prefs()
        val clearedTs = prefs.getLong(KEY_CLEARED_TS, 0L)
        val prefsEnv = parseEnvelope(prefs.getString(KEY_ENVELOPE, null))
        val blockOutcome = readBlockStore()
        val bytes = blockOutcome.value
        val blockEnv =
            if (bytes != null) {
                val parsed = parseEnvelope(String(bytes, Charsets.UTF_8))
                // A restored, non-cleared blockstore counts as present
                // (miss vs hit distinguishes a real wipe from a cold
                // start); a post-clear survivor doesn't.
                if (parsed != null && parsed.ts <= clearedTs) {
                    // This coroutine cannot take the lock until the current read pass releases it,
                    // so the delete runs after this read returns. The survivor is already treated
                    // as absent for this read.
                    scope.launch { sinkMutex.withLock { deleteBlockStore() } }
                    null
                } else {
                    parsed
                }
            } else {
                null
            }

        val winner = listOfNotNull(prefsEnv, blockEnv).maxByOrNull { it.ts }
        if (winner == null) {
            // A non-ok blockstore leg means the miss is unverified: status
            // keeps that visible instead of inferring a wipe.
            val status =
                if (blockOutcome.status == STATUS_OK) {
                    "miss"
                } else {
                    "miss_blockstore_${blockOutcome.status}"
                }
            Log.i(
                TAG,
                "read miss status=$status",
            )
            return ReadResult("", status)
        }

        val sources =
            when {
                prefsEnv != null && blockEnv != null -> "both"
                prefsEnv != null -> "prefs"
                else -> "blockstore"
            }
        Log.i(
            TAG,
            "read hit source=$sources hash=${tokenHash(winner.token)} ts=${winner.ts}",
        )

        scope.launch {
            sinkMutex.withLock {
                // A clear overtook this reconcile: re-mirroring the winner
                // would undo the wipe.
                if (overtakenByClear(generation)) {
                    Log.i(TAG, "write discarded (cleared)")
                    return@launch
                }
                // Only a missing or strictly older copy is rewritten. prefs is read again, since a
                // write queued ahead of this reconcile may have stored a newer token. writePrefs
                // also removes cleared_ts, because a live token supersedes the wipe marker.
                val prefsNow = parseEnvelope(prefs().getString(KEY_ENVELOPE, null))
                if (prefsNow == null || prefsNow.ts < winner.ts) writePrefs(winner)
                if (blockEnv == null || blockEnv.ts < winner.ts) writeBlockStore(winner)
            }
        }

        // The status is "hit_both", "hit_prefs" or "hit_blockstore". It names the sinks that held
        // a usable envelope, not the one that won.
        return ReadResult(winner.token, "hit_$sources")
    }

    override fun writeToken(token: String, promise: Promise) {
        // An empty token would parse as absent, so it is rejected without touching either sink or
        // taking the lock.
        if (token.isEmpty()) {
            scope.launch { withContext(Dispatchers.Main) { promise.resolve(false) } }
            return
        }
        // The snapshot is taken before the coroutine queues for the lock. A clearToken that gets
        // the lock first makes write() discard this token.
        val entryGeneration = clearGeneration.get()
        // The promise reports whether the token reached SharedPreferences;
        // the blockstore mirror continues in the background after write()
        // returns. write() re-checks the generation, so a clear sinks any
        // write it beats.
        scope.launch {
            val prefsOk = sinkMutex.withLock { write(token, entryGeneration) }
            withContext(Dispatchers.Main) { promise.resolve(prefsOk) }
        }
    }

    private suspend fun write(token: String, generation: Long): Boolean {
        // Overtaken by a clear (at entry or, for the blockstore below, at its
        // turn inside the mutex): a stale writer must not mirror a post-clear token.
        if (overtakenByClear(generation)) {
            Log.i(TAG, "write discarded (cleared)")
            return false
        }

        try {
            // ts is wall-clock millis and is compared against cleared_ts from the same clock. The
            // newest write wins on the next read.
            val envelope = Envelope(token, System.currentTimeMillis())

            // Primary sink with truthful status: the commit result IS the
            // verification; a rejected prefs write must not report ok.
            val prefsOk = writePrefs(envelope)
            Log.i(
                TAG,
                "write ok sinks=${sinkList(prefsOk, false)} hash=${tokenHash(token)}",
            )

            // Backup mirror runs fully in the background so devices without
            // a working GMS never stall the write.
            scope.launch {
                logEndToEndEncryptionOnce()
                sinkMutex.withLock {
                    if (overtakenByClear(generation)) {
                        Log.i(TAG, "write discarded (cleared)")
                        return@withLock
                    }
                    if (writeBlockStore(envelope)) {
                        Log.i(
                            TAG,
                            "blockstore write ok hash=${tokenHash(token)}",
                        )
                    }
                }
            }

            // This reflects only the prefs commit. A later blockstore failure is logged but never
            // changes the resolved value.
            return prefsOk
        } catch (e: Exception) {
            Log.i(TAG, "write failed (${e.javaClass.simpleName})")
        }

        return false
    }

    override fun clearToken(promise: Promise) {
        // The promise reports whether BOTH sinks were cleared.
        scope.launch {
            val cleared =
                sinkMutex.withLock {
                    val clearedTs = System.currentTimeMillis()
                    // Bump first: any writer or reconcile suspended across a
                    // GMS await sees the new generation when the lock frees.
                    clearGeneration.incrementAndGet()
                    try {
                        // The cleared_ts marker is committed together with the
                        // erase, so a blockstore envelope that survives is
                        // recognised as older than the clear on the next read.
                        val preferencesCleared =
                            prefs()
                                .edit()
                                .remove(KEY_ENVELOPE)
                                .putLong(KEY_CLEARED_TS, clearedTs)
                                .commit()

                        // This runs after the prefs commit. If the delete fails or times out, the
                        // committed cleared_ts still makes the next read drop and delete the
                        // survivor.
                        val blockStorageCleared = deleteBlockStore()
                        Log.i(
                            TAG,
                            "clear ok sinks=${sinkList(preferencesCleared, blockStorageCleared)}",
                        )
                        // This returns false if either sink failed, even though prefs may already
                        // be erased and the generation has already been bumped.
                        preferencesCleared && blockStorageCleared
                    } catch (e: Exception) {
                        Log.i(TAG, "clear failed (${e.javaClass.simpleName})")
                        false
                    }
                }
            withContext(Dispatchers.Main) { promise.resolve(cleared) }
        }
    }

    private fun prefs(): SharedPreferences =
        reactApplicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    private fun writePrefs(envelope: Envelope): Boolean =
        prefs()
            .edit()
            .putString(KEY_ENVELOPE, serialize(envelope))
            .remove(KEY_CLEARED_TS) // The wipe marker is no longer needed once a token is stored.
            .commit()

    private fun client(): BlockstoreClient = Blockstore.getClient(reactApplicationContext)

    private suspend fun logEndToEndEncryptionOnce() {
        // compareAndSet lets exactly one caller per process run the query. If that query fails or
        // times out, it is not retried.
        if (!e2eeLogged.compareAndSet(false, true)) return
        try {
            val result =
                awaitGms(
                    client().isEndToEndEncryptionAvailable(),
                    GMS_TIMEOUT_MS,
                )
            Log.i(TAG, "blockstore e2ee=${result.value}")
        } catch (error: Exception) {
            Log.i(TAG, "blockstore unavailable status=-1")
        }
    }

    private suspend fun readBlockStore(): GmsOutcome<ByteArray?> {
        return try {
            val request =
                RetrieveBytesRequest.Builder()
                    .setKeys(listOf(BLOCK_STORE_KEY))
                    .build()
            // The read uses the shorter 1 s timeout because readToken's promise waits on this
            // call. Writes and deletes run with 4 s.
            val outcome = awaitGms(client().retrieveBytes(request), GMS_READ_TIMEOUT_MS)
            GmsOutcome(
                outcome.value?.blockstoreDataMap?.get(BLOCK_STORE_KEY)?.bytes,
                outcome.status,
            )
        } catch (error: Exception) {
            Log.i(TAG, "blockstore unavailable status=-1")
            GmsOutcome(null, STATUS_UNAVAILABLE)
        }
    }

    private suspend fun writeBlockStore(envelope: Envelope): Boolean {
        return try {
            val data =
                StoreBytesData.Builder()
                    .setBytes(serialize(envelope).toByteArray(Charsets.UTF_8))
                    .setKey(BLOCK_STORE_KEY)
                    .setShouldBackupToCloud(true)
                    .build()
            // storeBytes only produces a value on success. A timeout or listener failure gives
            // null and therefore false.
            awaitGms(client().storeBytes(data), GMS_TIMEOUT_MS).value != null
        } catch (error: Exception) {
            Log.i(TAG, "blockstore unavailable status=-1")
            false
        }
    }

    private suspend fun deleteBlockStore(): Boolean {
        return try {
            val request =
                DeleteBytesRequest.Builder()
                    .setKeys(listOf(BLOCK_STORE_KEY))
                    .build()
            // A timeout or failure yields null, which is reported as not cleared.
            awaitGms(client().deleteBytes(request), GMS_TIMEOUT_MS).value ?: false
        } catch (error: Exception) {
            Log.i(TAG, "blockstore unavailable status=-1")
            false
        }
    }

    // Waits on the GMS Task's listeners without blocking a thread; a timeout
    // cancels only the wait, not the task already handed to the system.
    private suspend fun <T> awaitGms(
        task: Task<T>,
        timeoutMs: Long,
    ): GmsOutcome<T?> {
        val failure = AtomicReference<String?>(null)
        val result: T? =
            withTimeoutOrNull(timeoutMs) {
                // After a timeout the continuation is cancelled, and a late listener resume is
                // ignored. The Task itself keeps running.
                suspendCancellableCoroutine<T?> { cont ->
                    task.addOnSuccessListener { cont.resume(it) }
                        .addOnFailureListener { error ->
                            failure.set(STATUS_UNAVAILABLE)
                            // Exceptions that are not ApiException carry no status code and are
                            // logged as -1.
                            val code = (error as? ApiException)?.statusCode
                            Log.i(TAG, "blockstore unavailable status=${code ?: -1}")
                            cont.resume(null)
                        }
                }
            }
        val status =
            when {
                // Status is derived in this order: any value means ok, a recorded listener failure
                // means unavailable, and nothing at all means the timeout elapsed.
                result != null -> STATUS_OK
                failure.get() != null -> STATUS_UNAVAILABLE
                else -> STATUS_TIMEOUT
            }
        if (status == STATUS_TIMEOUT) {
            Log.i(TAG, "blockstore unavailable status=timeout")
        }
        return GmsOutcome(result, status)
    }

    private fun serialize(envelope: Envelope): String =
        JSONObject()
            .put("v", ENVELOPE_VERSION)
            .put("t", envelope.token)
            .put("ts", envelope.ts)
            .toString()

    private fun parseEnvelope(raw: String?): Envelope? {
        if (raw.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(raw)
            val token = json.optString("t")
            // optInt returns 0 for a missing "v", so unversioned or differently versioned
            // envelopes count as absent, the same as an empty token.
            if (json.optInt("v") != ENVELOPE_VERSION || token.isEmpty()) return null
            Envelope(token, json.optLong("ts"))
        } catch (error: Exception) {
            null
        }
    }

    private fun sinkList(
        prefsOk: Boolean,
        blockStoreOk: Boolean,
    ): String {
        val sinks = listOfNotNull(if (prefsOk) "prefs" else null, if (blockStoreOk) "blockstore" else null)
        // The result is "none" when neither sink succeeded, so the log field is never empty.
        return sinks.joinToString(",").ifEmpty { "none" }
    }

    // First 4 bytes of SHA-256(token) as hex: correlates token identity across
    // log lines without recording the secret itself.
    private fun tokenHash(token: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8))
        // The output is 8 hex characters. Negative bytes still format as two digits, for example
        // -1 becomes "ff".
        return digest.take(4).joinToString("") { "%02x".format(it) }
    }
}
