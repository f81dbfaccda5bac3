/*
 * Works out whether Google Pay can be used on this device and records the answer in a shared
 * store. start builds the client on the calling thread and sets WALLET_UNAVAILABLE at once if none
 * can be made; otherwise a launched coroutine overwrites the status when it finishes, so readers
 * see UNRESOLVED until then.
 */
package com.raltetia.roktsdk.payment

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

internal class GooglePayCapabilityChecker(
    private val store: GooglePayCapabilityStore,
    private val clientFactory: GooglePayCapabilityClientFactory = GooglePayCapabilityClientFactory(),
    private val timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS,
) {
    fun start(
        context: Context,
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
    ) {
        // Resetting first means a repeated start never leaves an earlier result showing while the
        // new check runs.
        store.status = GooglePayCapabilityStatus.UNRESOLVED
        val client = createClient(context)

        if (client == null) {
            store.status = GooglePayCapabilityStatus.WALLET_UNAVAILABLE
            return
        }

        scope.launch(dispatcher) {
            store.status = resolveStatus(client)
        }
    }

    /**
     * Any failure while building, including linkage errors from absent classes, becomes null,
     * which start maps to WALLET_UNAVAILABLE.
     */
    private fun createClient(context: Context): GooglePayCapabilityClient? = try {
        clientFactory.create(context.applicationContext ?: context)
    } catch (_: LinkageError) {
        null
    } catch (_: Exception) {
        null
    }

    private suspend fun resolveStatus(client: GooglePayCapabilityClient): GooglePayCapabilityStatus = try {
        // One timeout covers both readiness calls together, not each call.
        withTimeout(timeoutMillis) {
            // The looser check runs first, and the stricter one is asked only if it passes, so a
            // failed first check reads NOT_READY whatever the second would say.
            if (!client.isReadyToPay(existingPaymentMethodRequired = false)) {
                GooglePayCapabilityStatus.NOT_READY
            } else if (client.isReadyToPay(existingPaymentMethodRequired = true)) {
                GooglePayCapabilityStatus.EXISTING_PAYMENT_METHOD_PRESENT
            } else {
                GooglePayCapabilityStatus.CAPABLE
            }
        }
    } catch (_: TimeoutCancellationException) {
        // A slow answer counts as not ready rather than unavailable.
        GooglePayCapabilityStatus.NOT_READY
    } catch (_: LinkageError) {
        // Classes missing at call time mean the wallet itself cannot be used.
        GooglePayCapabilityStatus.WALLET_UNAVAILABLE
    } catch (exception: Exception) {
        // Cancellation of the calling coroutine must propagate
        if (exception is CancellationException) throw exception
        GooglePayCapabilityStatus.NOT_READY
    }

    private companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 3_000L
    }
}
