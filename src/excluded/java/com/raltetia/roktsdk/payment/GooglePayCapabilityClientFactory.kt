/*
 * Builds a Google Pay client only when the Play Services wallet and tasks classes can all be
 * loaded, and returns null otherwise. Failures in the class probe and in the builder both turn
 * into null, and the optional builder lets a caller supply a client in place of the Play Services
 * one.
 */
package com.raltetia.roktsdk.payment

import android.content.Context

internal class GooglePayCapabilityClientFactory(
    private val classAvailable: (String) -> Boolean = ::isClassAvailable,
    private val clientBuilder: ((Context) -> GooglePayCapabilityClient)? = null,
) {
    fun create(context: Context): GooglePayCapabilityClient? {
        for (className in REQUIRED_CLASSES) {
            if (!classAvailable(className)) return null
        }

        return try {
            clientBuilder?.invoke(context) ?: PlayServicesGooglePayCapabilityClient(context)
        } catch (_: LinkageError) {
            null
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        private val REQUIRED_CLASSES = listOf(
            "com.google.android.gms.tasks.Task",
            "com.google.android.gms.wallet.IsReadyToPayRequest",
            "com.google.android.gms.wallet.PaymentsClient",
            "com.google.android.gms.wallet.Wallet",
            "com.google.android.gms.wallet.WalletConstants",
        )

        private fun isClassAvailable(className: String): Boolean = try {
            // Passing false loads the class without initializing it, so no static initializers run
            // during the probe.
            Class.forName(className, false, GooglePayCapabilityClientFactory::class.java.classLoader)
            true
        } catch (_: LinkageError) {
            false
        } catch (_: Exception) {
            false
        }
    }
}
