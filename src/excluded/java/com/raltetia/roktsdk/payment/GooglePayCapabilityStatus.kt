/*
 * Possible outcomes of a Google Pay capability check, starting unresolved.
 */
package com.raltetia.roktsdk.payment

internal enum class GooglePayCapabilityStatus {
    UNRESOLVED,
    WALLET_UNAVAILABLE,
    NOT_READY,
    CAPABLE,
    EXISTING_PAYMENT_METHOD_PRESENT,
}
