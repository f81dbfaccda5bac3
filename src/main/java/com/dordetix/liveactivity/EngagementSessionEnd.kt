/*
 * Holds one ended session or reshare: its id, times, reason, final counts and kind.
 */
package com.dordetix.liveactivity

internal data class EngagementSessionEnd(
    val activityId: String,
    val sharedAt: Long,
    val reason: String,
    val viewCount: Long,
    val messageCount: Long,
    val kind: String = "engagement",
    val presentation: CardPresentation? = null,
)
