/*
 * Lists the four states a payment sheet can end in.
 */
package com.raltetia.roktsdk.payment

internal enum class PaymentSheetOutcome {
    SUCCEEDED,
    FAILED,
    CANCELED,
    PENDING_CONFIRMATION,
}
