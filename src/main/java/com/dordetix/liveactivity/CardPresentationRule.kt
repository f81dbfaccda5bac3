/*
 * Picks Live Update or custom card from the SDK level and the manufacturer, and calls a permission
 * callback only when neither decides the case.
 */
package com.dordetix.liveactivity

/**
 * Pure presentation-mode selection for one session: does this device show a Live Update,
 * or must the custom notification template render the card?
 */
object CardPresentationRule {
    /**
     * SDK < 36 has no Live Updates at all → custom card. Samsung decides by
     * [allowsSamsungLiveUpdate]; every other device shows a Live Update only when
     * [canPostPromotedNotifications] grants it.
     */
    fun choose(
        sdkInt: Int,
        manufacturer: String,
        allowsSamsungLiveUpdate: Boolean,
        canPostPromotedNotifications: () -> Boolean,
    ): CardPresentation = when {
        // Checked first, so below SDK 36 neither the Samsung flag nor the callback matters; for
        // example, sdkInt 35 on Samsung with the flag true returns CUSTOM_CARD.
        sdkInt < 36 -> CardPresentation.CUSTOM_CARD
        // The match ignores case, so "Samsung" or "SAMSUNG" also takes this branch, and for these
        // devices the callback is never invoked.
        manufacturer.equals("samsung", ignoreCase = true) ->
            if (allowsSamsungLiveUpdate) CardPresentation.LIVE_UPDATE else CardPresentation.CUSTOM_CARD
        // The callback runs only here, at most once per call.
        canPostPromotedNotifications() -> CardPresentation.LIVE_UPDATE
        else -> CardPresentation.CUSTOM_CARD
    }
}
