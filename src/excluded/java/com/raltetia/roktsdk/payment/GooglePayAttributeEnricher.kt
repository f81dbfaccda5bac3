/*
 * Supplies wallet-capability attributes for enrichment. It reads the current status from a
 * provider on each call and turns it into two string flags.
 */
package com.raltetia.roktsdk.payment

import com.raltetia.data.api.AttributeEnricher

class GooglePayAttributeEnricher(
    private val statusProvider: () -> GooglePayCapabilityStatus,
) : AttributeEnricher {
    /**
     * The bound reference reads status on every enrich call, so later status changes are picked
     * up.
     */
    constructor(store: GooglePayCapabilityStore) : this(
        statusProvider = store::status,
    )

    private companion object {
        const val GOOGLE_PAY_CAPABILITIES = "googlePayCapabilities"
        const val NEW_TO_GOOGLE_PAY = "newToGooglePay"
    }

    /**
     * UNRESOLVED and WALLET_UNAVAILABLE add no keys at all. The other states always send both keys
     * as "true" or "false"; for example, EXISTING_PAYMENT_METHOD_PRESENT gives "true" for
     * capabilities and "false" for newToGooglePay. The when has no else branch, so any new status
     * value must be handled here before the code compiles.
     */
    override fun enrich(): Map<String, String> {
        return when (statusProvider()) {
            GooglePayCapabilityStatus.UNRESOLVED,
            GooglePayCapabilityStatus.WALLET_UNAVAILABLE,
            -> emptyMap()

            GooglePayCapabilityStatus.NOT_READY -> mapOf(
                GOOGLE_PAY_CAPABILITIES to false.toString(),
                NEW_TO_GOOGLE_PAY to false.toString(),
            )

            GooglePayCapabilityStatus.CAPABLE -> mapOf(
                GOOGLE_PAY_CAPABILITIES to true.toString(),
                NEW_TO_GOOGLE_PAY to true.toString(),
            )

            GooglePayCapabilityStatus.EXISTING_PAYMENT_METHOD_PRESENT -> mapOf(
                GOOGLE_PAY_CAPABILITIES to true.toString(),
                NEW_TO_GOOGLE_PAY to false.toString(),
            )
        }
    }
}
