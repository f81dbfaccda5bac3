/*
 * Fetches a placement experience for a view. It serves the experience from a local cache when the
 * cache feature flag is on and the stored timestamp is within the partner's cache duration, and
 * otherwise builds a select request and calls the offers API with retries. Privacy keys and the
 * page-init time are taken out of the caller's attributes and sent in their own fields or to the
 * timings repository. Every served experience becomes savedExperience, and its real-time events go
 * to the event store, which also supplies pending events for the next request.
 * cacheExperienceResponse writes only a network-fetched savedExperience, so it has to run after a
 * non-cached getExperience.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.models.RealTimeEvent
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider
import com.raltetia.core.utilities.Utils
import com.raltetia.data.api.AttributeEnricher
import com.raltetia.data.api.RoktExperienceRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.network.api.PrivacyControl
import com.raltetia.network.model.txn.Channel
import com.raltetia.network.model.txn.Event
import com.raltetia.network.model.txn.Experience
import com.raltetia.network.model.txn.SelectPage
import com.raltetia.network.model.txn.SelectPrivacy
import com.raltetia.network.model.txn.SelectPrivacyControl
import com.raltetia.network.model.txn.SelectRequest
import com.raltetia.network.retrying
import com.raltetia.network.txn.CacheDataSource
import com.raltetia.network.txn.api.RoktApi
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger

import java.util.UUID

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.JsonPrimitive

import retrofit2.HttpException

internal class LayoutRepositoryImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val api: RoktApi,
    private val sessionManager: SessionManager,
    private val realTimeEventStore: RealTimeEventStore,
    private val timingsRepository: RoktTimingsRepository,
    private val appConfig: PartnerAppConfig,
    private val cacheDataSource: CacheDataSource,
    private val sdkConfig: RoktSdkConfig,
    private val preferenceUtil: PreferenceUtil,
    private val timeProvider: TimeProvider,
    private val attributeEnrichers: List<AttributeEnricher>,
) : RoktExperienceRepository {
    @Volatile
    override var savedExperience: Experience? = null
        private set

    /**
     * The session id is taken from each offers response through sessionManager.updateToken
     * instead.
     */
    override fun updateSessionId(sessionId: String) {
        // Intentionally a no-op.
    }

    override fun getCurrentSessionIdWithoutExpiring(): String? = sessionManager.getSessionId()

    /**
     * Cold flow: nothing runs until it is collected, and the work then runs on ioDispatcher. It
     * emits exactly one experience or throws.
     */
    override fun getExperience(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
        colorMode: String,
        selectionId: String?,
    ): Flow<Experience> = flow {
        // Null when attributes is null or holds none of the four privacy keys.
        val privacyControls = attributes?.let { getPrivacyControls(it) }
        val pageInitTime = attributes?.let { getPageInitTime(it) }
        // Page-init time is recorded only when it parses as a Long and a selectionId is given; for
        // example "pageinit" = "abc" is skipped.
        if (pageInitTime != null) {
            selectionId?.let { id ->
                timingsRepository.setPageInitTime(id, pageInitTime)
            }
        }

        // The lookup uses the filtered attributes, so privacy values and pageinit never reach the
        // cache.
        val cached = getCachedExperience(viewName, attributes, partnerCacheConfig)
        if (cached != null) {
            // A cached experience is rehydrated like a fresh response and marked as coming from the cache.
            val cachedExperience = SelectResponseMapper.rehydrateDisplayPresets(cached).copy(fromCache = true)
            savedExperience = cachedExperience

            // Publish the cached experience's real-time events.
            cachedExperience.eventData?.let { realTimeEventStore.setRealTimeEvents(it) }
            emit(cachedExperience)
            // Returning here skips the network call and leaves the session token as it was.
            return@flow
        }

        // Generated outside retrying, so every retry attempt sends the same request id.
        val requestId = UUID.randomUUID().toString()
        // Events pending in the store are attached to the request; the list is empty when the
        // store has none.
        val events =
            realTimeEventStore
                .getRealTimeEvents()
                ?.events
                ?.map { it.toTxnEvent() } ?: emptyList()
        // Attributes are built in order: the filtered caller map, then the enrichers, then
        // colormode only if it is still absent. For example, {colormode=DARK} keeps DARK whatever
        // colorMode is passed.
        val request =
            SelectRequest(
                page = SelectPage(text = viewName),
                channel = Channel(appVersion = appConfig.roktSdkVersion),
                attributes =
                    getFilteredAttributes(attributes)
                        .addEnrichedAttributes()
                        .addColorModeAttribute(colorMode),
                privacyControls =
                    privacyControls?.let {
                        SelectPrivacyControl(
                            noFunctional = it.noFunctional,
                            noTargeting = it.noTargeting,
                            doNotShareOrSell = it.doNotShareOrSell,
                        )
                    },
                privacy = privacyControls?.gpcEnabled?.let { SelectPrivacy(gpcEnabled = it) },
                events = events,
            )
        val response =
            try {
                retrying {
                    // Read inside the retry block so each attempt uses the current session.
                    // Without a valid token, the header argument is null.
                    val authorizationHeader = sessionManager.getAuthorizationHeader()
                    api.offers(
                        appConfig.roktTagId,
                        if (sessionManager.hasValidToken()) authorizationHeader else null,
                        requestId,
                        appConfig.dcuiVersion,
                        request,
                    )
                }
            } catch (e: HttpException) {
                // A 401 drops the session so the next offers call mints a new one.
                if (e.code() == 401) {
                    // Logs only when the configured level lets ERROR messages through.
                    if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                        RoktLogger.handler(
                            RoktLogLevel.ERROR,
                            TAG,
                            "Offers returned 401 (unexpected); dropping session so the next offers call re-mints",
                            null,
                        )
                    }
                    sessionManager.clear()
                }
                // Every HttpException is rethrown after any session cleanup, and other exceptions
                // propagate as well, so the flow emits nothing on failure.
                throw e
            }

        // The session is updated before mapping and emitting, so later calls see the new token
        // even if the collector stops after this emission.
        sessionManager.updateToken(
            response.sessionToken.token,
            response.sessionToken.expiresAt,
            response.sessionId,
        )

        // The same mapper whose rehydrateDisplayPresets prepares cached experiences.
        val experience = SelectResponseMapper.toExperience(response)
        savedExperience = experience

        // Publish the response's real-time events.
        experience.eventData?.let { realTimeEventStore.setRealTimeEvents(it) }

        emit(experience)
    }.flowOn(ioDispatcher)

    /**
     * Returns true only when the experience was written and the timestamp saved.
     */
    override suspend fun cacheExperienceResponse(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
    ): Boolean {
        val experience = savedExperience
        // Skipping fromCache experiences stops a cache hit from rewriting itself and refreshing
        // the timestamp, which would keep pushing expiry back.
        if (experience == null || experience.fromCache || partnerCacheConfig == null || !isCacheEnabled()) {
            return false
        }
        // The cache is cleared before writing, so a failed write leaves nothing cached.
        cacheDataSource.clearCache()
        val filteredAttributes = getFilteredAttributes(attributes)
        val isCached =
            cacheDataSource.setCachedExperience(
                viewName,
                filteredAttributes,
                partnerCacheConfig.cacheAttributes,
                experience,
            )
        if (isCached) {
            // Saved only on a successful write; isCacheExpired measures age from this value.
            preferenceUtil.saveLong(LAST_CACHE_UPDATE_KEY, timeProvider.currentTimeMillis)
        }
        return isCached
    }

    private suspend fun getCachedExperience(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
    ): Experience? =
        if (partnerCacheConfig == null || !isCacheEnabled() || isCacheExpired(partnerCacheConfig)) {
            null
        } else {
            cacheDataSource.getCachedExperience(
                viewName,
                getFilteredAttributes(attributes),
                partnerCacheConfig.cacheAttributes,
            )
        }

    private fun isCacheEnabled(): Boolean = (sdkConfig.isFeatureFlagEnabled(SDK_CACHE_FEATURE_FLAG))

    /**
     * Example: a duration of 300 s gives a 300000 ms limit. With lastUpdated 1000000 and now
     * 1400000, the age is 400000, which is over the limit, so the cache is expired. An age of
     * exactly 300000 still counts as fresh.
     */
    private fun isCacheExpired(cacheConfig: PartnerCacheConfig): Boolean {
        val lastUpdated = preferenceUtil.getLong(LAST_CACHE_UPDATE_KEY)
        val currentTime = timeProvider.currentTimeMillis
        return (currentTime - lastUpdated) > cacheConfig.cacheDurationInSeconds * 1000
    }

    /**
     * toBooleanStrictOrNull accepts only exact "true" or "false", so "TRUE" or "1" yields a null
     * field even though the control object is still created.
     */
    private fun getPrivacyControls(attributes: Map<String, String>): PrivacyControl? {
        val privacyKeys = listOf("noFunctional", "noTargeting", "doNotShareOrSell", "gpcEnabled")
        val intersect = privacyKeys.intersect(attributes.keys)
        if (intersect.isEmpty()) return null

        return PrivacyControl(
            noFunctional = attributes["noFunctional"]?.toBooleanStrictOrNull(),
            noTargeting = attributes["noTargeting"]?.toBooleanStrictOrNull(),
            doNotShareOrSell = attributes["doNotShareOrSell"]?.toBooleanStrictOrNull(),
            gpcEnabled = attributes["gpcEnabled"]?.toBooleanStrictOrNull(),
        )
    }

    /**
     * Drops the privacy keys and pageinit; a null map becomes empty.
     */
    private fun getFilteredAttributes(attributes: Map<String, String>?): Map<String, String> =
        attributes?.filterKeys { it !in PRIVACY_AND_CONTROL_KEYS } ?: emptyMap()

    private fun getPageInitTime(attributes: Map<String, String>): Long? = attributes[PAGE_INIT_TIME]?.toLongOrNull()

    /**
     * A colormode the caller supplies wins over the colorMode argument.
     */
    private fun Map<String, String>.addColorModeAttribute(colorMode: String): Map<String, String> =
        if (containsKey(COLOR_MODE_KEY)) this else plus(COLOR_MODE_KEY to colorMode)

    private fun Map<String, String>.addEnrichedAttributes(): Map<String, String> {
        var result = this
        // The map plus operator replaces existing keys, so later enrichers override earlier ones
        // and the caller's attributes on a key clash.
        for (enricher in attributeEnrichers) {
            result = result + enricher.enrich()
        }
        return result
    }

    // Falls back to the current time when the event time can't be parsed.
    private fun RealTimeEvent.toTxnEvent(): Event =
        Event(
            name = eventType,
            timestamp = runCatching { Utils.roktDateFormat.parse(eventTime)?.time }.getOrNull() ?: System.currentTimeMillis(),
            payload = mapOf("payload" to JsonPrimitive(payload)),
        )

    private companion object {
        const val TAG = "Rokt"
        const val PAGE_INIT_TIME = "pageinit"
        const val COLOR_MODE_KEY = "colormode"
        const val LAST_CACHE_UPDATE_KEY = "txn_sdk_cache_timestamp"
        const val SDK_CACHE_FEATURE_FLAG = "mobile-sdk-use-sdk-cache"
        // Keys removed by getFilteredAttributes; colormode is not among them, so it passes
        // through.
        private val PRIVACY_AND_CONTROL_KEYS =
            listOf("noFunctional", "noTargeting", "doNotShareOrSell", "gpcEnabled", PAGE_INIT_TIME)
    }
}
