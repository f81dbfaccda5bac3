/*
 * Possible outcomes of a device payment; only PendingConfirmation carries data, a map of catalog
 * runtime values.
 */
package com.raltetia.roktux.event

sealed interface DevicePayResult {
    data class PendingConfirmation(val catalogRuntimeData: Map<String, String?>) : DevicePayResult

    object Success : DevicePayResult

    object Failure : DevicePayResult

    object Retry : DevicePayResult
}
