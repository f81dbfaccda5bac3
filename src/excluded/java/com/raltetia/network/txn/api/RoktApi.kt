/*
 * Declares the three suspend calls under v2 as a Retrofit interface. Each @Header parameter
 * becomes a request header of that name. Each call returns the decoded body, and a non-2xx status
 * surfaces as an HttpException.
 */
package com.raltetia.network.txn.api

import com.raltetia.network.model.txn.EventsRequest
import com.raltetia.network.model.txn.EventsResponse
import com.raltetia.network.model.txn.InitResponse
import com.raltetia.network.model.txn.SelectRequest
import com.raltetia.network.model.txn.SelectResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * `/v2` API exposed via Retrofit.
 */
interface RoktApi {
    /**
     * A GET that takes no Authorization header, so it can be called before any session exists.
     */
    @GET("v2/init")
    suspend fun fetchInit(
        @Header("rokt-account-id") accountId: String,
        @Header("rokt-os-type") osType: String,
        @Header("rokt-sdk-version") sdkVersion: String,
        @Header("rokt-layout-schema-version") layoutSchemaVersion: String,
    ): InitResponse

    /**
     * Unlike events, this call requires a non-null authorization value and also sends a per-call
     * x-request-id.
     */
    @POST("v2/sessions/offers")
    suspend fun offers(
        @Header("rokt-account-id") accountId: String,
        @Header("Authorization") authorization: String,
        @Header("x-request-id") requestId: String,
        @Header("rokt-layout-schema-version") layoutSchemaVersion: String,
        @Body request: SelectRequest,
    ): SelectResponse

    // A null `authorization` leaves the `Authorization` header off the request.
    @POST("v2/sessions/events")
    suspend fun events(
        @Header("rokt-account-id") accountId: String,
        @Header("Authorization") authorization: String?,
        @Body request: EventsRequest,
    ): EventsResponse
}
