/*
 * Pure rules deciding whether an engagement push may change the stored session and what a card
 * removal does to it. They only take and return values and never touch storage, so callers run
 * them inside a store update.
 */
package com.dordetix.liveactivity

internal object EngagementUpdateRules {
  /**
   * Sequence must be strictly greater, so a duplicate or reordered push (sequence 5 after
   * lastSequence 5) is refused; START messages, other activities, and sessions not live or already
   * dismissed are refused too.
   */
  fun canApply(session: EngagementSession?, message: LiveActivityMessage): Boolean =
    session != null &&
      message.kind == "engagement" &&
      message.event != LiveActivityEvent.START &&
      session.activityId == message.activityId &&
      message.sequence > session.lastSequence &&
      session.isLive &&
      !session.isDismissed

  fun applied(session: EngagementSession, message: LiveActivityMessage): EngagementSession =
    session.copy(
      viewCount = message.viewCount,
      messageCount = message.messageCount,
      sharedAt = message.sharedAt,
      endsAt = message.endsAt,
      lastSequence = message.sequence,
    )

  /** The reason an activity's card left the system. */
  fun removalReason(session: EngagementSession, nowMillis: Long): String =
    if (nowMillis >= session.endsAt) "expired" else "dismissed"

  /**
   * Ends the session once its notification is gone from the system, marking it dismissed
   * when the removal was a dismiss. Only the activity that owns the session may end it.
   */
  fun afterRemoval(
    state: EngagementSessionState,
    activityId: String,
    nowMillis: Long,
  ): EngagementSessionState {
    val session = state.session?.takeIf { it.activityId == activityId } ?: return state
    // A removal at exactly endsAt counts as expired: nowMillis 1000 with endsAt 1000 gives
    // "expired", so dismissed stays false.
    val reason = removalReason(session, nowMillis)
    return state.endingSession(reason, isDismissed = reason == "dismissed")
  }

  /** Whether the card has to be canceled after removal: only when this activity's session was dismissed. */
  fun shouldCancelCardAfterRemoval(
    state: EngagementSessionState,
    activityId: String,
  ): Boolean {
    val session = state.session ?: return false
    return session.activityId == activityId && session.isDismissed
  }
}
