/*
 * Turns the callback-based customer info lookup into a suspend call that either returns the result
 * or throws.
 */
package com.revenuecat.purchases

import com.revenuecat.purchases.common.safeResume
import com.revenuecat.purchases.common.safeResumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until getCustomerInfo answers with the default cache policy: received info resumes the
 * coroutine with it, and an error resumes it by throwing a PurchasesException that wraps that
 * error.
 */
internal suspend fun PurchasesOrchestrator.awaitCustomerInfo(appUserID: String): CustomerInfo =
    suspendCancellableCoroutine { continuation ->
        getCustomerInfo(
            appUserID,
            CacheFetchPolicy.default(),
            false,
            receiveCustomerInfoCallback(
                onReceived = { customerInfo ->
                    continuation.safeResume(customerInfo)
                },
                onError = { error ->
                    continuation.safeResumeWithException(PurchasesException(error))
                },
            ),
        )
    }
