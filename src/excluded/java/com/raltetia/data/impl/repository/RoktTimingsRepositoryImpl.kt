/*
 * Records timing events per selection and sends them in two network posts. Each timestamp comes
 * from the time provider and is stored in a concurrent map keyed by selection id; two init
 * timestamps are shared by all selections. Setters create the map entry on first use, so they can
 * be called in any order. postTimings switches to the IO dispatcher and posts the full timings
 * request. It then posts an events request only when that request has metrics. This file has no
 * code that removes entries; they are reset in place.
 */
package com.raltetia.data.impl.repository

import com.raltetia.core.utilities.TimeProvider
import com.raltetia.core.utilities.Utils
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.network.RoktNetworkDataSource
import com.raltetia.network.model.timings.TimingEventsRequest
import com.raltetia.network.model.timings.TimingMetrics
import com.raltetia.network.model.timings.TimingsRequest
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class RoktTimingsRepositoryImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val datasource: RoktNetworkDataSource,
    private val timeProvider: TimeProvider,
) : RoktTimingsRepository {

    /**
     * Private, so only this class touches it; entries live until the repository is dropped.
     */
    private val timingDataMap: ConcurrentHashMap<String, TimingData> =
        ConcurrentHashMap<String, TimingData>()

    /**
     * Shared by every selection and sent as is in every timings request, staying 0 until the
     * matching setter runs.
     */
    private var initStart: Long = 0L
    private var initEnd: Long = 0L

    private fun getOrCreateTimingData(selectionId: String): TimingData {
        // On a concurrent map, getOrPut uses putIfAbsent, so two first calls for one id end up
        // with the same TimingData.
        return timingDataMap.getOrPut(selectionId) { TimingData() }
    }

    override fun setInitStartTime() {
        initStart = timeProvider.getCurrentTimeMillis()
    }

    override fun setInitEndTime() {
        initEnd = timeProvider.getCurrentTimeMillis()
    }

    /**
     * Clears only the request, selection and page timestamps; session, plugin and
     * jointSdkSelectPlacements values stay on the entry.
     */
    override fun resetPageTimings(selectionId: String) {
        getOrCreateTimingData(selectionId).apply {
            experiencesRequestStart = 0L
            experiencesRequestEnd = 0L
            selectionStart = 0L
            selectionEnd = 0L
            pageInit = null
            placementInteractive = null
            experienceJsonParseStart = null
            experienceJsonParseEnd = null
        }
    }

    override fun setExperiencesRequestStartTime(selectionId: String) {
        getOrCreateTimingData(selectionId).experiencesRequestStart =
            timeProvider.getCurrentTimeMillis()
    }

    override fun setExperiencesRequestEndTime(selectionId: String) {
        getOrCreateTimingData(selectionId).experiencesRequestEnd =
            timeProvider.getCurrentTimeMillis()
    }

    override fun setSelectionStartTime(selectionId: String) {
        getOrCreateTimingData(selectionId).selectionStart = timeProvider.getCurrentTimeMillis()
    }

    override fun setSelectionEndTime(selectionId: String) {
        getOrCreateTimingData(selectionId).selectionEnd = timeProvider.getCurrentTimeMillis()
    }

    override fun setPlacementInteractiveTime(selectionId: String) {
        getOrCreateTimingData(selectionId).placementInteractive =
            timeProvider.getCurrentTimeMillis()
    }

    override fun setPageInitTime(selectionId: String, pageInit: Long) {
        val timingData = getOrCreateTimingData(selectionId)
        // Keeps the value only when it is positive and no later than selectionStart. With
        // selectionStart 1000, a pageInit of 900 is kept, while 1200 or 0 is ignored. While
        // selectionStart is still 0 the range 1..0 is empty, so setSelectionStartTime must be
        // called first.
        if (pageInit in 1..timingData.selectionStart) {
            timingData.pageInit = pageInit
        }
    }

    override fun setSessionAttributes(
        selectionId: String,
        sessionId: String?,
        pageId: String?,
        pageInstanceGuid: String?,
    ) {
        getOrCreateTimingData(selectionId).apply {
            this.sessionId = sessionId
            this.pageId = pageId
            this.pageInstanceGuid = pageInstanceGuid
        }
    }

    override fun setPluginAttributes(selectionId: String, id: String, name: String) {
        getOrCreateTimingData(selectionId).apply {
            pluginId = id
            pluginName = name
        }
    }

    override fun setJointSdkSelectPlacements(selectionId: String, timestamp: Long) {
        getOrCreateTimingData(selectionId).jointSdkSelectPlacements = timestamp
    }

    override suspend fun postTimings(selectionId: String) {
        withContext(ioDispatcher) {
            // With no entry for this id, nothing is posted.
            val timingData = timingDataMap[selectionId] ?: return@withContext

            // The timings post runs first, so an exception thrown there also skips the events
            // post.
            datasource.postTimings(
                timingsRequest = buildTimingsRequest(timingData),
                sessionId = timingData.sessionId,
                pageId = timingData.pageId,
                pageInstanceGuid = timingData.pageInstanceGuid,
                selectionId = selectionId,
            )

            val timingEventsRequest = buildTimingEventsRequest(timingData)
            if (timingEventsRequest.timingMetrics.isNotEmpty()) {
                datasource.postTimingEvents(
                    timingEventsRequest = timingEventsRequest,
                    sessionId = timingData.sessionId,
                    pageId = timingData.pageId,
                    pageInstanceGuid = timingData.pageInstanceGuid,
                    selectionId = selectionId,
                )
            }
        }
    }

    private fun buildTimingsRequest(timingData: TimingData): TimingsRequest {
        // The trigger time comes from Date() at build time, not from the time provider.
        val triggered = Utils.roktDateFormat.format(Date())
        val pluginId = timingData.pluginId
        val pluginName = timingData.pluginName

        // The six required metrics are added even when they are still 0. Nullable ones are added
        // only when set.
        val timingMetrics = buildList<TimingMetrics> {
            add(TimingMetrics("initStart", initStart))
            add(TimingMetrics("initEnd", initEnd))
            timingData.pageInit?.let { add(TimingMetrics("pageInit", it.toLong())) }
            add(TimingMetrics("selectionStart", timingData.selectionStart))
            add(TimingMetrics("selectionEnd", timingData.selectionEnd))
            add(TimingMetrics("experiencesRequestStart", timingData.experiencesRequestStart))
            add(TimingMetrics("experiencesRequestEnd", timingData.experiencesRequestEnd))
            timingData.placementInteractive?.let {
                add(TimingMetrics("placementInteractive", it.toLong()))
            }
            timingData.jointSdkSelectPlacements?.let {
                add(TimingMetrics("jointSdkSelectPlacements", it.toLong()))
            }
        }

        return TimingsRequest(
            triggered = triggered,
            pluginId = pluginId,
            pluginName = pluginName,
            timingMetrics = timingMetrics,
        )
    }

    private fun buildTimingEventsRequest(timingData: TimingData): TimingEventsRequest {
        val pluginId = timingData.pluginId
        val pluginName = timingData.pluginName

        // Unlike the full request, zero request times are dropped here. After resetPageTimings
        // both are 0 and neither is sent.
        val timingMetrics = buildList<TimingMetrics> {
            if (timingData.experiencesRequestStart > 0) {
                add(TimingMetrics("experiencesRequestStart", timingData.experiencesRequestStart))
            }
            if (timingData.experiencesRequestEnd > 0) {
                add(TimingMetrics("experiencesRequestEnd", timingData.experiencesRequestEnd))
            }
            // The parse metrics are added only when non-null.
            timingData.experienceJsonParseStart?.let {
                add(TimingMetrics("fn:experienceJsonParse:start", it.toLong()))
            }
            timingData.experienceJsonParseEnd?.let {
                add(TimingMetrics("fn:experienceJsonParse:end", it.toLong()))
            }
        }

        return TimingEventsRequest(
            pluginId = pluginId,
            pluginName = pluginName,
            timingMetrics = timingMetrics,
        )
    }
}
