/*
 * Lists the reasons an ad reward can fail, each carrying a string value.
 */
package com.revenuecat.purchases.ads.events.types

sealed class AdRewardFailureReason(internal val value: String) {
    object Timeout : AdRewardFailureReason("timeout")
    object Cancelled : AdRewardFailureReason("cancelled")
    object NetworkError : AdRewardFailureReason("network_error")
    /**
     * A null reason falls back to the default, so BackendError(null).value is "backend_error".
     */
    data class BackendError(private val reason: String?) : AdRewardFailureReason(reason ?: "backend_error")
    object Unknown : AdRewardFailureReason("unknown")
}
