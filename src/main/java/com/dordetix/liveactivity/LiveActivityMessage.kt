package com.dordetix.liveactivity

/**
 * A parsed, validated push message for one activity card. Which fields are meaningful
 * depends on [kind].
 */
internal data class LiveActivityMessage(
  val kind: String,
  val event: LiveActivityEvent,
  val activityId: String,
  val viewCount: Long,
  val messageCount: Long,
  val highlight: Highlight?,
  val sharedAt: Long,
  val endsAt: Long,
  val sequence: Long,
  val isAlert: Boolean,
)
