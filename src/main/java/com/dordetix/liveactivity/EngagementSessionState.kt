/*
 * Holds the live engagement card, the optional reshare card, and queues of start and end events
 * not yet reported. Each transition returns a modified copy and leaves the original unchanged.
 * Ending a live card appends an EngagementSessionEnd, and starting a reshare appends a CardStart.
 */
package com.dordetix.liveactivity

internal data class EngagementSessionState(
  val session: EngagementSession?,
  val pendingEnds: List<EngagementSessionEnd>,
  val reshare: ReshareCard? = null,
  val pendingStarts: List<CardStart> = emptyList(),
) {
  /**
   * Only a live session queues an end. An already-ended session just has the dismissal flag ORed
   * in, so calling this twice never queues a duplicate end.
   */
  fun endingSession(reason: String, isDismissed: Boolean = false): EngagementSessionState {
    val current = session ?: return this
    if (!current.isLive) {
      return copy(session = current.copy(isDismissed = current.isDismissed || isDismissed))
    }
    return copy(
      session = current.ended(reason).copy(isDismissed = isDismissed),
      pendingEnds = pendingEnds + current.toEnd(reason),
    )
  }

  /**
   * The order matters: the outgoing session and reshare are ended first, which queues their ends,
   * and only then are they replaced. The reshare is cleared.
   */
  fun replacingSession(next: EngagementSession): EngagementSessionState =
    endingSession("restarted")
      .endingReshare("reshared")
      .copy(session = next, reshare = null)

  fun endingReshare(reason: String, isDismissed: Boolean = false): EngagementSessionState {
    val current = reshare ?: return this
    if (!current.isLive) return copy(reshare = current.copy(isDismissed = current.isDismissed || isDismissed))
    return copy(
      reshare = current.copy(endReason = reason, isDismissed = isDismissed),
      pendingEnds = pendingEnds + current.toEnd(reason),
    )
  }

  /**
   * Any live reshare is ended as "reshared" before the new card is set, so the outgoing card's end
   * is queued ahead of the new start.
   */
  fun startingReshare(card: ReshareCard, source: String): EngagementSessionState =
    endingReshare("reshared").copy(
      reshare = card,
      pendingStarts = pendingStarts + CardStart(
        kind = "reshare",
        sharedAt = card.sharedAt,
        source = source,
        presentation = card.presentation,
      ),
    )

  /**
   * An activityId that does not match the current session leaves the state unchanged.
   */
  fun withSessionPresentation(activityId: String, presentation: CardPresentation): EngagementSessionState {
    val current = session
    return if (current != null && current.activityId == activityId) {
      copy(session = current.copy(presentation = presentation))
    } else {
      this
    }
  }

  fun withResharePresentation(activityId: String, presentation: CardPresentation): EngagementSessionState {
    val current = reshare
    return if (current != null && current.activityId == activityId) {
      copy(reshare = current.copy(presentation = presentation))
    } else {
      this
    }
  }

  companion object {
    val EMPTY = EngagementSessionState(null, emptyList())
  }
}
