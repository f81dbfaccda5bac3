/*
 * Describes how a payment sheet ended. Each result carries an outcome plus only the data that
 * outcome needs: a transaction id, an error message with a retry flag, or catalog runtime data.
 * The companion factories fill in the matching fields and leave the rest at their null or false
 * defaults.
 */
package com.raltetia.roktsdk.payment

internal data class PaymentSheetResult(
    val outcome: PaymentSheetOutcome,
    val transactionId: String? = null,
    val errorMessage: String? = null,
    val isRetryable: Boolean = false,
    val catalogRuntimeData: Map<String, String>? = null,
) {
    companion object {
        @JvmStatic
        fun succeeded(transactionId: String) = PaymentSheetResult(
            outcome = PaymentSheetOutcome.SUCCEEDED,
            transactionId = transactionId,
        )

        /**
         * isRetryable defaults to false, so a plain failed(message) is treated as not retryable.
         */
        @JvmStatic
        fun failed(
            errorMessage: String,
            isRetryable: Boolean = false,
        ) = PaymentSheetResult(
            outcome = PaymentSheetOutcome.FAILED,
            errorMessage = errorMessage,
            isRetryable = isRetryable,
        )

        // Shorthand for a failure marked as retryable.
        @JvmStatic
        fun retryableFailure(errorMessage: String) = failed(
            errorMessage = errorMessage,
            isRetryable = true,
        )

        /**
         * Shared instance for cancellation, which carries no data beyond its outcome; data-class
         * equality still compares other canceled results by value.
         */
        @JvmField
        val canceled = PaymentSheetResult(outcome = PaymentSheetOutcome.CANCELED)

        /**
         * Build a PENDING_CONFIRMATION result carrying the given catalog runtime data.
         */
        @JvmStatic
        fun pendingConfirmation(catalogRuntimeData: Map<String, String>) = PaymentSheetResult(
            outcome = PaymentSheetOutcome.PENDING_CONFIRMATION,
            catalogRuntimeData = catalogRuntimeData,
        )
    }
}
