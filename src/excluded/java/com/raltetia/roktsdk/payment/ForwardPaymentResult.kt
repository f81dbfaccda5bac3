package com.raltetia.roktsdk.payment

/**
 * Outcome of a forward payment transaction.
 */
sealed interface ForwardPaymentResult {
    data object Success : ForwardPaymentResult

    /**
     * retryable is false unless the creator sets it.
     */
    data class Failure(
        val reason: String,
        val retryable: Boolean = false,
    ) : ForwardPaymentResult
}
