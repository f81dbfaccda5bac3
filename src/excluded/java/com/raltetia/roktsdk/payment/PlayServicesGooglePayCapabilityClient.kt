/*
 * Asks Google Pay, through Play Services, whether the device can pay, and turns the callback-based
 * Task into a suspending call. The secondary constructor builds a production-environment
 * PaymentsClient from a context. isReadyToPay builds a JSON request through
 * GooglePayReadyToPayRequestFactory, sends it, and resumes the coroutine with either the answer or
 * the thrown error.
 */
package com.raltetia.roktsdk.payment

import android.content.Context
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [GooglePayCapabilityClient] backed by Play Services (`PaymentsClient`).
 */
internal class PlayServicesGooglePayCapabilityClient(
    private val paymentsClient: PaymentsClient,
) : GooglePayCapabilityClient {

    /**
     * Falls back to the given context only when applicationContext is null.
     */
    constructor(context: Context) : this(
        paymentsClient = Wallet.getPaymentsClient(
            context.applicationContext ?: context,
            Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build(),
        ),
    )

    /**
     * A failed Play Services task yields false rather than an exception; this throws only when
     * building or sending the request throws.
     */
    override suspend fun isReadyToPay(existingPaymentMethodRequired: Boolean): Boolean =
        suspendCancellableCoroutine { continuation ->
            try {
                val request = IsReadyToPayRequest.fromJson(
                    GooglePayReadyToPayRequestFactory.build(existingPaymentMethodRequired),
                )
                // Once the coroutine is cancelled it is no longer active, so a late callback is
                // dropped instead of resuming a finished continuation.
                paymentsClient.isReadyToPay(request).addOnCompleteListener { task ->
                    if (!continuation.isActive) return@addOnCompleteListener
                    // A failed task gives false without its result being read, and a null result
                    // also counts as not ready.
                    val ready = task.isSuccessful && task.result == true
                    continuation.resume(ready)
                }
            } catch (underlying: LinkageError) {
                // Play Services classes may be missing at runtime; report it as a failure.
                if (continuation.isActive) continuation.resumeWithException(underlying)
            } catch (underlying: Exception) {
                // Errors from parsing the JSON request or starting the call reach the caller as
                // exceptions.
                if (continuation.isActive) continuation.resumeWithException(underlying)
            }
        }
}
