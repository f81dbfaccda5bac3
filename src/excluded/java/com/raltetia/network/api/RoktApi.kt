/*
 * Retrofit endpoints for SDK support traffic: fetching fonts and checking icons by absolute URL,
 * and posting diagnostics and timings tagged with session, page and trace headers.
 */
package com.raltetia.network.api

import com.raltetia.network.model.diagnostic.NetworkDiagnosticRequest
import com.raltetia.network.model.timings.TimingEventsRequest
import com.raltetia.network.model.timings.TimingsRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

public interface RoktApi {
    /**
     * Streaming leaves the body unbuffered, so the caller must read and close the returned
     * ResponseBody.
     */
    @GET
    @Streaming
    public suspend fun getCustomFont(
        @Url customFontUrl: String,
    ): ResponseBody

    /**
     * HEAD fetches only the status and headers; wrapping the result in Response lets callers check
     * the status without an exception on non-2xx.
     */
    @HEAD
    public suspend fun getRoktIcons(
        @Url roktIconsUrl: String,
    ): Response<Void>;

    /**
     * With no return value, a non-2xx reply surfaces only as a thrown exception.
     */
    @POST("rokt-mobile/v1/diagnostics")
    public suspend fun postDiagnostics(
        @Header("rokt-session-id") sessionId: String,
        @Body diagnosticRequest: NetworkDiagnosticRequest,
    );

    /**
     * The fixed integration-type header is sent alongside the per-call headers, and selectionId
     * goes out as the trace ID.
     */
    @POST("rokt-mobile/v1/timings/events")
    @Headers("rokt-integration-type: msdk")
    public suspend fun postTimingEvents(
        @Header("rokt-session-id") sessionId: String,
        @Header("rokt-page-id") pageId: String,
        @Header("rokt-page-instance-guid") pageInstanceGuid: String,
        @Header("x-rokt-trace-id") selectionId: String,
        @Body timingEventsRequest: TimingEventsRequest,
    );

    @POST("rokt-mobile/v1/timings")
    @Headers("rokt-integration-type: msdk")
    public suspend fun postTimings(
        @Header("rokt-session-id") sessionId: String,
        @Header("rokt-page-id") pageId: String,
        @Header("rokt-page-instance-guid") pageInstanceGuid: String,
        @Header("x-rokt-trace-id") selectionId: String,
        @Body timingsRequest: TimingsRequest,
    );
}
