/*
 * Consumes each Experience returned for a placement request and turns it into signalled events and
 * a rendered placement. emit first records the request timings for the selection id. Then, inside
 * one try block, it hides loading indicators, handles the cache when the experience came from
 * cache, and posts the initialize, load-start and load-complete signals. Still inside that block,
 * it stores partner typefaces and hands the plugins to executeUxHelper. Any exception in that
 * block is turned into a PlacementFailure event instead of being thrown.
 */
package com.raltetia.roktsdk

import android.graphics.Typeface
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.network.model.txn.Experience
import kotlinx.coroutines.flow.FlowCollector
import java.lang.ref.WeakReference

internal class ExecuteExperienceCollector(
    private val implementation: RoktInternalImplementation,
    private val selectionId: String,
    private val viewName: String,
    private val attributes: Map<String, String>,
    private val partnerCacheConfig: PartnerCacheConfig,
    private val timeStampedViewName: String,
    private val partnerAppConfigMode: PartnerAppConfigMode,
    private val placementOptions: PlacementOptions?,
    private val fontTypefaces: Map<String, WeakReference<Typeface?>>?,
    private val placeholders: Map<String, WeakReference<Widget>>,
) : FlowCollector<Experience> {

    override suspend fun emit(value: Experience) {
        // The end timestamp is updated before the state bag is read below, so the load-complete
        // signal carries it. These two calls sit outside the try, so an exception here reaches the
        // caller rather than producing PlacementFailure.
        implementation.captureEventTimeStamps(value, selectionId)
        implementation.updateEventEndTimestamp(selectionId)
        // If no state bag exists for the selection id, both timestamps are null and the signals
        // are posted with a null timestamp.
        val eventStart = implementation.applicationStateRepository
            .getExecuteStateBag(selectionId)?.eventStartTimestamp
        val eventEnd = implementation.applicationStateRepository
            .getExecuteStateBag(selectionId)?.eventEndTimeStamp
        try {
            implementation.applicationStateRepository
                .getAllEventListener(viewName).forEach { listener ->
                    listener.onEvent(RoktEvent.HideLoadingIndicator)
                }
            // Cache handling runs only for cached experiences, and it happens before any signal is
            // posted.
            if (value.fromCache) {
                implementation.handleExperienceCache(viewName, attributes, partnerCacheConfig)
            }
            val sessionId = value.sessionId
            val pageInstanceGuid = value.pageContext.pageInstanceGuid
            val token = value.pageContext.token
            // Initialize and load-start both use the start timestamp, while load-complete uses the
            // end one; all three share this experience's session, page instance and token.
            implementation.roktEventRepository.postEvent(
                eventType = EventTypeModel.SignalInitialize,
                sessionId = sessionId,
                pageInstanceGuid = pageInstanceGuid,
                tokenValue = token,
                eventTimeStamp = eventStart,
            )
            implementation.roktEventRepository.postEvent(
                eventType = EventTypeModel.SignalLoadStart,
                sessionId = sessionId,
                pageInstanceGuid = pageInstanceGuid,
                tokenValue = token,
                eventTimeStamp = eventStart,
            )
            implementation.roktEventRepository.postEvent(
                eventType = EventTypeModel.SignalLoadComplete,
                sessionId = sessionId,
                pageInstanceGuid = pageInstanceGuid,
                tokenValue = token,
                eventTimeStamp = eventEnd,
            )
            val partnerDataInfo = PartnerDataInfo(
                executeResultValue = selectionId,
                executeViewName = viewName,
                executeAttributes = attributes,
                executeTimeStampedViewName = timeStampedViewName,
                partnerAppConfigMode = partnerAppConfigMode,
                partnerCacheConfig = partnerCacheConfig,
                placementOptions = placementOptions,
            )
            // Typefaces are pushed to the font store only when a map was supplied; with a null
            // map, no call is made to the store.
            fontTypefaces?.let {
                implementation.appComponent.get(FontFamilyStore::class.java).setPartnerTypefaceMap(it)
            }
            implementation.executeUxHelper(
                partnerDataInfo,
                value.plugins,
                sessionId,
                placeHolderMap = placeholders,
                partnerAppConfigMode = partnerAppConfigMode,
            )
        } catch (e: Exception) {
            // Notify every listener registered under this view name that the placement failed
            implementation.eventListeners.filterKeys { key ->
                key.startsWith(viewName)
            }.forEach { (_, listener) ->
                listener.onEvent(RoktEvent.PlacementFailure())
            }
        }
    }
}
