/*
 * Lists the kinds of diagnostic error, split by blank lines into four groups of related kinds.
 */
package com.raltetia.core.model.diagnostic

public enum class DiagnosticErrorTypeModel {
    EVENT,
    EXECUTE,
    INIT,
    FONT,
    VALIDATION,
    WEBVIEW,
    URL,
    LINK,
    VIEW,
    ERROR,

    LAYOUT_CUTOFF,
    LAYOUT_HIDDEN,
    LAYOUT_MISSIZED,

    NOT_INITIALIZED,
    CACHE_HIT,

    INITIALIZE_PURCHASE,
    FORWARD_PAYMENT,
    DEVICE_PAY
}
