/*
 * Turns a successful experience response into work for the view model. An experience with no
 * plugins is reported to every listener as a placement failure. Otherwise each plugin's tokens are
 * gathered into tokenMap. Its display preset then picks one of three paths: a modal activity
 * effect, an inline success state built from the serialized response and any cached view state, or
 * the failure handler. The response is cached once at the end if any plugin took the modal or
 * inline path.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.txn.Experience
import com.raltetia.roktsdk.RoktSdkContract.Effect
import com.raltetia.roktsdk.RoktSdkContract.SdkViewState

internal suspend fun RoktViewModel.applySuccessResponse(experience: Experience) {
    // A null plugin list and an empty one are handled the same way, and nothing is cached on this
    // path.
    if (experience.plugins.isNullOrEmpty()) {
        roktEventListeners.forEach { it.onEvent(RoktEvent.PlacementFailure()) }
    } else {
        // Either non-null preset branch sets this, so caching runs once after the loop rather than
        // once per plugin. For example, plugins FullScreen then null still cache, because the
        // failure branch never resets the flag.
        var shouldCache = false

        experience.plugins?.forEach { pluginContainer ->
            tokenMap[pluginContainer.plugin.config.instanceGuid] =
                pluginContainer.plugin.config.token

            // Tokens are keyed by instanceGuid, so a later entry with the same guid overwrites an
            // earlier one.
            pluginContainer.plugin.config.slots.forEach { slot ->
                tokenMap[slot.instanceGuid] = slot.token
                slot.offer?.creative?.let { creative ->
                    tokenMap[creative.instanceGuid] = creative.token
                }
                slot.offer?.creative?.responseOptions?.forEach {
                    tokenMap[it.value.instanceGuid] = it.value.token
                }
                slot.offer?.catalogItems?.forEach {
                    tokenMap[it.instanceGuid] = it.token
                }
            }

            when (pluginContainer.plugin.config.displayPreset) {
                LayoutDisplayPreset.FullScreen,
                LayoutDisplayPreset.BottomSheet,
                -> {
                    // selectionId falls back to partnerInfo's own value when null. isFullScreen is
                    // true only for FullScreen, so BottomSheet gets false.
                    setEffect {
                        Effect.StartModalActivity(
                            currentActivity = applicationStateRepository.getCurrentActivity(),
                            partnerInfo = partnerInfo.copy(
                                selectionId = selectionId
                                    ?: partnerInfo.selectionId,
                                isFullScreen = pluginContainer.plugin.config.displayPreset == LayoutDisplayPreset.FullScreen,
                            ),
                            pluginId = pluginContainer.plugin.id,
                        )
                    }
                    shouldCache = true
                }

                null -> handleResponseFailure()

                else -> {
                    // Assigned before serializing because the filter below compares each plugin
                    // against this plugin's id.
                    plugin = pluginContainer.plugin

                    // With several plugins, only the selected one is kept in the serialized response
                    experienceResponse = if ((experience.plugins?.size ?: 0) > 1) {
                        json.encodeToString(
                            Experience.serializer(),
                            experience.copy(
                                plugins = experience.plugins?.filter {
                                    it.plugin.id == plugin.id
                                },
                            ),
                        )
                    } else {
                        json.encodeToString(Experience.serializer(), experience)
                    }

                    // Looks up cached view state for this plugin instance; a null result leaves
                    // the success state without one.
                    pluginViewState = viewStateRepository.getCachedViewState(
                        pluginName = partnerInfo.viewName,
                        identifier = partnerInfo.attributes,
                        partnerCacheConfig = partnerInfo.partnerCacheConfig,
                        pluginInstanceGuid = plugin.id,
                    )

                    setSuccessState(
                        SdkViewState(
                            experienceResponse = experienceResponse,
                            pluginViewState = pluginViewState?.toRoktViewState(),
                        ),
                    )
                    shouldCache = true
                }
            }
        }
        if (shouldCache) {
            // Runs at most once per response, after every plugin has been handled.
            experienceRepository.cacheExperienceResponse(
                pluginName = partnerInfo.viewName,
                identifier = partnerInfo.attributes,
                partnerCacheConfig = partnerInfo.partnerCacheConfig,
            )
        }
    }
}
