/*
 * Internal enum naming three action kinds: Url, CaptureOnly and ExternalPaymentTrigger.
 */
package com.raltetia.modelmapper.uimodel

internal enum class Action {
    Url,
    CaptureOnly,
    ExternalPaymentTrigger,
}
