/*
 * Maps each blocking setting to the fixed snake_case string sent to analytics.
 */
package com.dordetix.liveactivity

/**
 * Which blocking setting fired, with the value reported to analytics.
 */
enum class CardBlockingSetting(
    val analyticsValue: String,
) {
    NOTIFICATIONS("notifications"),
    LIVE_ACTIVITY_CHANNEL("live_activity_channel"),
}
