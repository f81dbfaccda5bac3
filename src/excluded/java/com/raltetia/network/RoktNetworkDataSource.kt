/*
 * Declares the suspend network calls: posting timing, timing-event and diagnostic payloads keyed
 * by session and page identifiers, and fetching icon and font resources.
 */
package com.raltetia.network

import com.raltetia.network.model.diagnostic.NetworkDiagnosticRequest
import com.raltetia.network.model.timings.TimingEventsRequest
import com.raltetia.network.model.timings.TimingsRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Url

interface RoktNetworkDataSource {
    suspend fun postTimings(
        timingsRequest: TimingsRequest,
        sessionId: String,
        pageId: String,
        pageInstanceGuid: String,
        selectionId: String,
    )

    suspend fun postDiagnostics(
        diagnosticRequest: NetworkDiagnosticRequest,
        sessionId: String,
    )

    suspend fun postTimingEvents(
        timingEventsRequest: TimingEventsRequest,
        sessionId: String,
        pageId: String,
        pageInstanceGuid: String,
        selectionId: String,
    )

    suspend fun getRoktIcons(
        @Url roktIconsUrl: String,
    ): Response<Void>

    suspend fun getCustomFont(
        @Url customFontUrl: String,
    ): ResponseBody
}
