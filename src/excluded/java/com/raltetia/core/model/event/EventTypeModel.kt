/*
 * Lists the event kinds as a kotlinx-serializable enum, so each constant is encoded by its
 * declared name and renaming one changes the serialized value.
 */
package com.raltetia.core.model.event

import kotlinx.serialization.Serializable

@Serializable
public enum class EventTypeModel {
    SignalImpression,
    SignalViewed,
    SignalInitialize,
    SignalLoadStart,
    SignalLoadComplete,
    SignalGatedResponse,
    SignalResponse,
    SignalDismissal,
    SignalActivation,
    CaptureAttributes,
    SignalTimeOnSite,
    SignalCartItemInstantPurchase,
    SignalCartItemInstantPurchaseFailure,
    SignalCartItemInstantPurchaseInitiated,
    SignalUserInteraction,
    SignalInstantPurchaseDismissal,
}
