/*
 * Fetches the SDK init configuration from the API and maps it to an InitResponseModel, with
 * concurrent callers sharing one fetch. init wraps awaitCoalescedInit in a flow. That method,
 * under a mutex, either reuses the active Deferred or starts a new one in its own scope.
 * performInit retries the API call, and the mapping extensions turn the timeout, fonts and boolean
 * feature flags into the model. The minimum-post-purchase-schema flag may arrive as a version
 * string, which is resolved against the layout schema version.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.model.init.FontItemModel
import com.raltetia.core.model.init.FontItemStyleModel
import com.raltetia.core.model.init.InitResponseModel
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.RoktInitRepository
import com.raltetia.network.model.txn.InitFontItem
import com.raltetia.network.model.txn.InitResponse
import com.raltetia.network.retrying
import com.raltetia.network.txn.api.RoktApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

internal class InitRepositoryImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val api: RoktApi,
    private val appConfig: PartnerAppConfig,
    private val sdkConfig: RoktSdkConfig
) : RoktInitRepository {

    // Coalesces concurrent init calls into one fetch.
    private var inFlightInit: Deferred<InitResponseModel>? = null
    /**
     * Fetches run outside any caller's job, so a cancelled caller does not cancel a fetch that
     * others await; the SupervisorJob keeps one failed fetch from cancelling the scope for later
     * ones.
     */
    private val initScope = CoroutineScope(SupervisorJob() + ioDispatcher)
    /**
     * Guards every read and write of inFlightInit.
     */
    private val initMutex = Mutex()

    /**
     * Each collection emits one model and joins any fetch already in progress.
     */
    override suspend fun init(): Flow<InitResponseModel> = flow {
        emit(awaitCoalescedInit())
    }.flowOn(ioDispatcher)

    private suspend fun awaitCoalescedInit(): InitResponseModel {
        val deferred = initMutex.withLock {
            val existing = inFlightInit
            // A completed Deferred is never reused, so a call after the last fetch finished starts
            // a fresh fetch rather than returning a cached result.
            if (existing != null && existing.isActive) {
                existing
            } else {
                initScope
                    .async {
                        performInit()
                    }.also { inFlightInit = it }
            }
        }
        return try {
            deferred.await()
        } finally {
            // Clears the slot only if it still holds this Deferred, so a newer fetch started after
            // this one completed stays shared; after a failure the next call starts over.
            initMutex.withLock {
                if (inFlightInit === deferred) inFlightInit = null
            }
        }
    }

    private suspend fun performInit(): InitResponseModel {
        // Sends the fixed platform string android along with the tag id, SDK version and dcui
        // version from appConfig.
        val response =
            retrying {
                api.fetchInit(
                    appConfig.roktTagId,
                    "android",
                    appConfig.roktSdkVersion,
                    appConfig.dcuiVersion
                )
            }
        return response.toInitResponseModel()
    }

    /**
     * The timeout falls back to sdkConfig's default when client-timeout-ms is missing, not a
     * primitive or not an int. fontItem is null rather than empty when there are no fonts.
     * featureFlags keeps only values that read as booleans, then overwrites
     * minimum-post-purchase-schema with its resolved value, so a version string still ends up as
     * true or false.
     */
    private fun InitResponse.toInitResponseModel() =
        InitResponseModel(
            timeout =
                (this.featureFlags["client-timeout-ms"] as? JsonPrimitive)?.intOrNull
                    ?: sdkConfig.clientTimeoutMilliseconds,
            fontItem = this.fonts.map { it.toFontItemModel() }.takeIf { it.isNotEmpty() },
            featureFlags =
                this.featureFlags
                    .mapNotNull {
                        (it.value as? JsonPrimitive)?.booleanOrNull?.let { flag -> (it.key to flag) }
                    }.toMap()
                    .toMutableMap()
                    .apply {
                        // Set to the already resolved value of minimum-post-purchase-schema flag
                        resolveMinimumPostPurchaseSchemaFlag(this@toInitResponseModel)?.let {
                            // 'minimum-post-purchase-schema' flag resolved to a boolean
                            put("minimum-post-purchase-schema", it)
                        }
                    }
        )

    /**
     * Returns null when the flag is absent or not a primitive, leaving the map as parsed; a
     * boolean value is returned as is.
     */
    private fun resolveMinimumPostPurchaseSchemaFlag(response: InitResponse): Boolean? {
        val flag =
            response
                .featureFlags["minimum-post-purchase-schema"]
                ?.let { it as? JsonPrimitive }
        if (flag == null) return null

        flag.booleanOrNull?.let { return it }

        // Any other content is treated as a minimum version, e.g. 2.3.
        val minimumVersion = flag.content
        if (minimumVersion.isBlank()) return null

        val layoutSchemaVersion = appConfig.dcuiVersion
        // With no layout schema version to compare against, the flag counts as met.
        if (layoutSchemaVersion.isBlank()) {
            return true
        }

        // E.g. minimum 2.3 with dcuiVersion 2.10 gives true, because parts compare as numbers.
        return meetsMinimumSchemaVersion(
            minimumVersion = minimumVersion,
            layoutSchemaVersion = layoutSchemaVersion
        )
    }

    private fun InitFontItem.toFontItemModel() =
        FontItemModel(
            fontName = this.fontName,
            fontUrl = this.fontUrl,
            fontStyle =
                when (this.fontStyle?.lowercase()) {
                    // Matches against the lowercased fontStyle; a null or unrecognised style falls
                    // back to Normal.
                    FontItemStyleModel.Italic.value -> FontItemStyleModel.Italic
                    FontItemStyleModel.Bold.value -> FontItemStyleModel.Bold
                    else -> FontItemStyleModel.Normal
                },
            fontWeight = this.fontWeight,
            fontPostScriptName = this.fontPostScriptName
        )
}
