/*
 * Holds one engagement session as the lifecycle store saves it: timing, counts, last sequence,
 * card strings and option flags. The session counts as live until ended() copies it with an end
 * reason. toEnd() takes the fields kept for an ended session.
 */
package com.dordetix.liveactivity

/** One engagement session as the lifecycle store persists it. */
internal data class EngagementSession(
  val activityId: String,
  val sharedAt: Long,
  val endsAt: Long,
  val viewCount: Long,
  val messageCount: Long,
  val lastSequence: Long,
  val endReason: String?,
  val isDismissed: Boolean,
  val strings: EngagementCardStrings,
  val allowsSamsungLiveUpdate: Boolean = false,
  val allowsSamsungReshareLiveUpdate: Boolean = false,
  val isReshareEnabled: Boolean = false,
  /** The card the engagement opened with, if any. */
  val presentation: CardPresentation? = null,
) {
  val isLive: Boolean get() = endReason == null

  fun ended(reason: String): EngagementSession =
    copy(endReason = reason)

  /**
   * The reason is passed in and not read from endReason, so a live session can also be summarised.
   */
  fun toEnd(reason: String): EngagementSessionEnd =
    EngagementSessionEnd(
      activityId = activityId,
      sharedAt = sharedAt,
      reason = reason,
      viewCount = viewCount,
      messageCount = messageCount,
      presentation = presentation,
    )
}
