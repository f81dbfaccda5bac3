/*
 * Stores and reloads experiences, experience view states and per-plugin view states as JSON text
 * through CacheDataService, one file per key. Each method first builds a file name from the view
 * name and a hash of the attributes. It uses cacheAttributes when that map has entries and the
 * full attributes otherwise, then encodes or decodes with the injected Json instance. A read must
 * pass the same view name, attribute maps and, for plugin state, plugin id as the matching write,
 * or it looks up a different file. Readers turn a missing file or any thrown error into null.
 */
package com.raltetia.network.txn

import com.raltetia.core.models.ExperiencesViewState
import com.raltetia.core.models.PluginViewState
import com.raltetia.core.utilities.Utils
import com.raltetia.network.CacheDataService
import com.raltetia.network.model.txn.Experience
import kotlinx.serialization.json.Json

public class CacheDataSourceImpl(
    private val cacheDataService: CacheDataService,
    private val json: Json
) : CacheDataSource {

    override suspend fun getCachedExperience(
        viewName: String,
        attributes: Map<String, String>,
        cacheAttributes: Map<String, String>
    ): Experience? {
        // Wrapping both the lookup and the decode means an absent file, unparsable text or a
        // failure while hashing all give null rather than an exception.
        return runCatching {
            val fileName = getExperiencesCacheFileName(
                viewName = viewName,
                attributes = cacheAttributes.takeIf { it.isNotEmpty() } ?: attributes
            )
            val experienceJson = cacheDataService.getCachedData(fileName)
            experienceJson?.let {
                json.decodeFromString<Experience?>(experienceJson)
            }
        }.getOrNull()
    }

    override suspend fun setCachedExperience(
        viewName: String,
        attributes: Map<String, String>,
        cacheAttributes: Map<String, String>,
        experience: Experience
    ): Boolean = runCatching {
        val fileName = getExperiencesCacheFileName(
            viewName = viewName,
            attributes = cacheAttributes.takeIf { it.isNotEmpty() } ?: attributes
        )
        cacheDataService.cacheData(
            fileName,
            json.encodeToString(experience)
        )
    }.getOrElse { false }

    override suspend fun setPluginViewState(
        viewName: String,
        attributes: Map<String, String>,
        cacheAttributes: Map<String, String>,
        viewState: PluginViewState
    ): Boolean {
        // The plugin id is read from the view state, so getPluginViewState must be given that same
        // id to reach this file.
        val fileName = getPluginViewStateFileName(
            viewName = viewName,
            attributes = cacheAttributes.takeIf { it.isNotEmpty() } ?: attributes,
            pluginId = viewState.pluginId
        )

        // Not wrapped in runCatching, so an exception from encoding or from cacheData reaches the
        // caller instead of becoming false.
        return cacheDataService.cacheData(
            fileName,
            json.encodeToString(viewState)
        )
    }

    override suspend fun getPluginViewState(
        viewName: String,
        attributes: Map<String, String>,
        cacheAttributes: Map<String, String>,
        pluginId: String
    ): PluginViewState? = runCatching {
        val fileName = getPluginViewStateFileName(
            viewName = viewName,
            attributes = cacheAttributes.takeIf { it.isNotEmpty() } ?: attributes,
            pluginId = pluginId
        )
        val viewStateJson = cacheDataService.getCachedData(fileName)
        viewStateJson?.let {
            json.decodeFromString<PluginViewState?>(viewStateJson)
        }
    }.getOrNull()


    override suspend fun getExperiencesViewState(
        viewName: String,
        attributes: Map<String, String>,
        cacheAttributes: Map<String, String>
    ): ExperiencesViewState? = runCatching {
        val fileName = getExperiencesViewStateFileName(
            viewName = viewName,
            attributes = cacheAttributes.takeIf { it.isNotEmpty() } ?: attributes
        )
        val viewStateJson = cacheDataService.getCachedData(fileName)
        viewStateJson?.let {
            json.decodeFromString<ExperiencesViewState?>(viewStateJson)
        }
    }.getOrNull()

    override suspend fun setExperiencesViewState(
        viewName: String,
        attributes: Map<String, String>,
        cacheAttributes: Map<String, String>,
        viewState: ExperiencesViewState
    ): Boolean {
        val fileName = getExperiencesViewStateFileName(
            viewName = viewName,
            attributes = cacheAttributes.takeIf { it.isNotEmpty() } ?: attributes
        )

        // As with setPluginViewState, encoding or write exceptions propagate rather than returning
        // false.
        return cacheDataService.cacheData(
            fileName,
            json.encodeToString(viewState)
        )
    }

    override suspend fun clearCache() {
        cacheDataService.clearCache()
    }

    /**
     * Each builder uses its own prefix, so an experience and its view state for one key sit in
     * separate files; view "home" gives txn_experiences_home_<hash>.json and
     * txn_experiences_viewstate_home_<hash>.json.
     */
    private fun getExperiencesCacheFileName(viewName: String, attributes: Map<String, String>): String =
        "txn_experiences_${viewName}_${Utils.computeHash(attributes)}.json"

    private fun getExperiencesViewStateFileName(viewName: String, attributes: Map<String, String>): String =
        "txn_experiences_viewstate_${viewName}_${Utils.computeHash(attributes)}.json"

    /**
     * The plugin id follows the hash, giving each plugin its own file under the same view and
     * attribute set.
     */
    private fun getPluginViewStateFileName(viewName: String, attributes: Map<String, String>, pluginId: String): String =
        "txn_viewstate_${viewName}_${Utils.computeHash(attributes)}_$pluginId.json"
}
