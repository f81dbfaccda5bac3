/*
 * Names the two presentation paths, each tied to an analytics string.
 */
package com.dordetix.liveactivity

/**
 * Which presentation path the engagement card uses this session.
 */
enum class CardPresentation(val analyticsValue: String) {
    LIVE_UPDATE("live_update"),
    CUSTOM_CARD("custom_notification");

    companion object {
        /**
         * Reverses analyticsValue. An unknown string such as "other" returns null, and so does a
         * null input, because no entry's analyticsValue is null.
         */
        fun fromAnalyticsValue(value: String?): CardPresentation? =
            entries.firstOrNull { it.analyticsValue == value }
    }
}
