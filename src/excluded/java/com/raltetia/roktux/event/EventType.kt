/*
 * Enum of event kinds; toEventType in RoktEvent.kt only ever produces SignalResponse or
 * SignalGatedResponse from this list.
 */
package com.raltetia.roktux.event

enum class EventType {
    SignalLoadComplete,
    SignalImpression,
    SignalViewed,
    SignalInitialize,
    SignalGatedResponse,
    SignalResponse,
    SignalDismissal,
    SignalActivation,
    SignalSdkDiagnostic,
    SignalCartItemInstantPurchaseInitiated,
    SignalCartItemInstantPurchase,
    SignalCartItemInstantPurchaseFailure,
    SignalInstantPurchaseDismissal,
    SignalUserInteraction,
}
