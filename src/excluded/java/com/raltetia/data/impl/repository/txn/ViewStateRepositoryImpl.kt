/*
 * Caches plugin and experiences view states through CacheDataSource, but only when a partner cache
 * config is supplied and the "mobile-sdk-use-sdk-cache" feature flag is on. Cache keys combine the
 * view name, the partner's cache attributes and the caller's attributes minus consent and
 * page-init entries. getCachedViewState records its query in lastQuery, and
 * cacheExperiencesViewState later writes under that query, so experiences are stored only after a
 * plugin lookup has run with caching enabled.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.models.ExperiencesViewState
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.models.PluginViewState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.RoktViewStateRepository
import com.raltetia.network.txn.CacheDataSource

public class ViewStateRepositoryImpl(
    private val cacheDataSource: CacheDataSource,
    private val sdkConfig: RoktSdkConfig,
) : RoktViewStateRepository {

    /**
     * Marked volatile so a query written on one thread is visible to later callers on another.
     * Only the most recent lookup is kept, and each new lookup overwrites it.
     */
    @Volatile
    private var lastQuery: CachedQuery? = null

    override suspend fun cacheViewState(
        viewName: String,
        attributes: Map<String, String>,
        partnerCacheConfig: PartnerCacheConfig?,
        viewState: PluginViewState,
    ) {
        if (partnerCacheConfig == null || !isCacheEnabled()) return

        cacheDataSource.setPluginViewState(
            viewName = viewName,
            attributes = attributes.getFilteredAttributes(),
            cacheAttributes = partnerCacheConfig.cacheAttributes,
            viewState = viewState,
        )
    }

    override suspend fun getCachedViewState(
        viewName: String,
        attributes: Map<String, String>,
        partnerCacheConfig: PartnerCacheConfig?,
        pluginId: String,
    ): PluginViewState? {
        if (partnerCacheConfig == null || !isCacheEnabled()) return null

        // The query is saved before the lookup, so it is remembered even when the cache has no
        // entry for it.
        lastQuery = CachedQuery(viewName, attributes.getFilteredAttributes(), partnerCacheConfig)

        return cacheDataSource.getPluginViewState(
            viewName = viewName,
            attributes = attributes.getFilteredAttributes(),
            cacheAttributes = partnerCacheConfig.cacheAttributes,
            pluginId = pluginId,
        )
    }

    override suspend fun getExperiencesViewState(
        viewName: String,
        attributes: Map<String, String>,
        partnerCacheConfig: PartnerCacheConfig?,
    ): ExperiencesViewState? {
        if (partnerCacheConfig == null || !isCacheEnabled()) return null

        return cacheDataSource.getExperiencesViewState(
            viewName = viewName,
            attributes = attributes.getFilteredAttributes(),
            cacheAttributes = partnerCacheConfig.cacheAttributes,
        )
    }

    override suspend fun cacheExperiencesViewState(viewState: ExperiencesViewState) {
        // With no earlier lookup, or with the flag since turned off, this returns without writing
        // anything.
        val query = lastQuery ?: return
        if (!isCacheEnabled()) return

        cacheDataSource.setExperiencesViewState(
            viewName = query.viewName,
            attributes = query.attributes,
            cacheAttributes = query.partnerCacheConfig.cacheAttributes,
            viewState = viewState,
        )
    }

    private fun isCacheEnabled(): Boolean = sdkConfig.isFeatureFlagEnabled("mobile-sdk-use-sdk-cache")

    // Drops consent and page-init keys so they don't take part in the cache key
    private fun Map<String, String>?.getFilteredAttributes(): Map<String, String> {
        // A null map yields an empty map. For example, {"gpcEnabled":"true","email":"x"} becomes
        // {"email":"x"}, so two requests that differ only in consent values share one cache entry.
        return this?.filterKeys { !BLOCKED_KEYS.contains(it) } ?: emptyMap()
    }

    private data class CachedQuery(
        val viewName: String,
        val attributes: Map<String, String>,
        val partnerCacheConfig: PartnerCacheConfig,
    )

    private companion object {
        private val BLOCKED_KEYS = listOf(
            "noFunctional",
            "noTargeting",
            "doNotShareOrSell",
            "gpcEnabled",
            "pageinit",
        )
    }
}
