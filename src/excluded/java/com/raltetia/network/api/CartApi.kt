/*
 * Declares Retrofit suspend endpoints for a cart purchase flow. Each one posts a request body,
 * sends the session ID in a header and decodes the typed response.
 */
package com.raltetia.network.api

import com.raltetia.network.model.cart.InitializePurchaseRequest
import com.raltetia.network.model.cart.InitializePurchaseResponse
import com.raltetia.network.model.cart.PurchaseRequest
import com.raltetia.network.model.cart.PurchaseResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CartApi {
    /**
     * A non-2xx reply throws an exception rather than returning a response object.
     */
    @POST("rokt-mobile/v1/cart/initialize-purchase")
    suspend fun initializePurchase(
        @Header("rokt-session-id") sessionId: String,
        @Body body: InitializePurchaseRequest,
    ): InitializePurchaseResponse

    @POST("rokt-mobile/v1/cart/purchase")
    suspend fun purchase(
        @Header("rokt-session-id") sessionId: String,
        @Body body: PurchaseRequest,
    ): PurchaseResponse
}
