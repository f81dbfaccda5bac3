package com.raltetia.roktsdk.payment

import com.raltetia.roktux.event.DevicePayResult
import com.raltetia.roktux.event.RoktUxEvent
import java.math.BigDecimal

/*
 * Pure helpers for the device-payment pipeline, including the RoktUX → SDK type mapping.
 */

/**
 * The trimmed buyer email from `partnerAttributes["email"]`, or `""` when absent.
 *
 * @param partnerAttributes The partner-attached attributes the SDK retained for the session.
 * @return The trimmed buyer email, or `""` when the `email` attribute is missing or blank.
 */
internal fun resolveContextEmail(partnerAttributes: Map<String, String>): String =
    partnerAttributes["email"]?.trim()?.takeIf { it.isNotEmpty() }.orEmpty()

/**
 * The amount to charge for a [RoktUxEvent.CartItemDevicePay]:
 * - `totalPrice` when it is greater than zero;
 * - otherwise `unitPrice * quantity` (quantity at least 1) when `unitPrice` is greater than zero;
 * - otherwise zero.
 */
internal fun RoktUxEvent.CartItemDevicePay.paymentAmount(): BigDecimal {
    // The price goes through its string form so the BigDecimal holds the printed decimal. For
    // example, 19.99 stays 19.99 rather than the binary double's long expansion.
    val total = BigDecimal(totalPrice.toString())
    // A zero or negative total falls through to the unit price.
    if (total > BigDecimal.ZERO) return total
    val unit = BigDecimal(unitPrice.toString())
    // A quantity of zero or below is charged as one unit. For example, unit 2.50 with quantity 3
    // gives 7.50, and with quantity 0 gives 2.50.
    if (unit > BigDecimal.ZERO) return unit * BigDecimal.valueOf(quantity.coerceAtLeast(1).toLong())
    return BigDecimal.ZERO
}

/**
 * Maps a presented card [PaymentSheetResult] to the SDK [DevicePayResult].
 *
 * - [PaymentSheetOutcome.SUCCEEDED] → [DevicePayResult.Success].
 * - [PaymentSheetOutcome.PENDING_CONFIRMATION] → [DevicePayResult.PendingConfirmation] carrying
 *   `catalogRuntimeData`; an absent value maps to an empty map.
 * - [PaymentSheetOutcome.FAILED] → [DevicePayResult.Retry] when [PaymentSheetResult.isRetryable],
 *   else [DevicePayResult.Failure].
 * - [PaymentSheetOutcome.CANCELED] → [DevicePayResult.Failure], as [DevicePayResult] has no cancel case.
 *
 * @return The SDK [DevicePayResult] for this presented-sheet outcome.
 */
internal fun PaymentSheetResult.toDevicePayResult(): DevicePayResult =
    when (outcome) {
        PaymentSheetOutcome.SUCCEEDED -> DevicePayResult.Success
        PaymentSheetOutcome.PENDING_CONFIRMATION ->
            DevicePayResult.PendingConfirmation(catalogRuntimeData ?: emptyMap())
        PaymentSheetOutcome.FAILED -> if (isRetryable) DevicePayResult.Retry else DevicePayResult.Failure
        // A canceled sheet is never mapped to Retry, even when `isRetryable` is set.
        PaymentSheetOutcome.CANCELED -> DevicePayResult.Failure
    }
