/*
 * Loads a saved experience into the view model. It keeps the plugin whose id equals pluginId and
 * records instance-guid-to-token pairs in tokenMap, which sendPlatformEvents later reads. It then
 * publishes the experience as JSON in a success state. An experience with no plugins, or a plugin
 * without a display preset, goes to handleResponseFailure instead.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.txn.Experience

internal fun RoktViewModel.applySavedExperience(experienceToOpen: Experience) {
    // A null or empty plugin list fails the response and notifies every listener with
    // PlacementFailure.
    if (experienceToOpen.plugins.isNullOrEmpty()) {
        handleResponseFailure()
        roktEventListeners.forEach { eventListener ->
            eventListener.onEvent(RoktEvent.PlacementFailure())
        }
        return
    }

    layoutModel = experienceToOpen

    if (experienceToOpen.plugins.isNullOrEmpty()) {
        roktEventListeners.forEach { eventListener ->
            eventListener.onEvent(RoktEvent.PlacementFailure())
        }
        return
    }

    val pluginContainer = experienceToOpen.plugins
        ?.firstOrNull { model -> model.plugin.id == pluginId }

    // If no plugin matches pluginId, the method returns quietly with no failure state and no
    // listener event.
    val finalPlugin = pluginContainer?.plugin ?: return

    plugin = finalPlugin
    tokenMap[finalPlugin.config.instanceGuid] = finalPlugin.config.token

    // Tokens are recorded for each slot, its creative, the creative's response options and its
    // catalog items, so events from any of these can resolve a parent token.
    finalPlugin.config.slots.forEach { slot ->
        tokenMap[slot.instanceGuid] = slot.token
        slot.offer?.creative?.let { creative ->
            tokenMap[creative.instanceGuid] = creative.token
        }

        slot.offer?.creative?.responseOptions?.forEach { (_, responseOption) ->
            tokenMap[responseOption.instanceGuid] = responseOption.token
        }

        slot.offer?.catalogItems?.forEach { catalogItem ->
            tokenMap[catalogItem.instanceGuid] = catalogItem.token
        }
    }

    // The tokens are already stored by this point, even when the missing preset fails the
    // response.
    if (finalPlugin.config.displayPreset == null) {
        handleResponseFailure()
        return
    }
    // Only the plugin for this view model is kept when the experience holds several
    experienceResponse = if ((experienceToOpen.plugins?.size ?: 0) > 1) {
        // For example, with three plugins the JSON holds a copy that lists only the one whose id
        // equals pluginId.
        json.encodeToString(
            Experience.serializer(),
            experienceToOpen.copy(
                plugins = experienceToOpen.plugins?.filter { model ->
                    model.plugin.id == pluginId
                }
            )
        )
    } else {
        json.encodeToString(
            Experience.serializer(),
            experienceToOpen
        )
    }
    // The view state may be null when pluginViewState is null.
    setSuccessState(
        RoktSdkContract.SdkViewState(
            experienceResponse,
            pluginViewState?.toRoktViewState()
        )
    )
}
