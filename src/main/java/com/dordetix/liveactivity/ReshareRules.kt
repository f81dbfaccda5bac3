/*
 * Decides when a re-share card may start, which updates it accepts, when it times out and what
 * state remains after it is removed. Every function reads an EngagementSessionState or ReshareCard
 * and returns a verdict or a copy; none of them posts anything. Shares are matched by isSameShare
 * rather than exact equality, so two instants up to a minute apart count as the same share.
 */
package com.dordetix.liveactivity

import kotlin.math.abs

/**
 * Pure re-share (Mode B) lifecycle for ONE engagement session:
 *  • it starts ONLY for the session's share, while `reshareEnabled` and before its end,
 *    and only if no card exists yet for that share;
 *  • instant update fields (counts + sequence) overwrite only forward of the card's
 *    last sequence and only while the card is live and not dismissed;
 *  • it times out shortly before its own end.
 */
internal object ReshareRules {
    /** Whether two share instants denote the same share (within one minute). */
    fun isSameShare(
        sharedAt: Long,
        otherSharedAt: Long,
    ): Boolean = abs(sharedAt - otherSharedAt) <= 60_000L

    /** Stable Mode B activity id scoped to the share instant (so a new share gets a new card id). */
    fun activityIdFor(sharedAt: Long): String = "reshare-$sharedAt"

    /** The Mode B end instant: the link window starting from the share. */
    fun endsAtFor(sharedAt: Long): Long = EngagementCardContent.linkEndsAt(sharedAt)

    /**
     * Whether a Mode B may start: the session's share matches, re-share is enabled,
     * no card exists yet for this share, and [nowMillis] is before [endsAt].
     */
    fun canStart(
        state: EngagementSessionState,
        sharedAt: Long,
        endsAt: Long,
        nowMillis: Long,
    ): Boolean {
        // With no session there is nothing to attach the card to, so the start is refused.
        val s = state.session ?: return false
        val matches = isSameShare(s.sharedAt, sharedAt)
        // True when the state already holds a re-share card for a share within a minute of this
        // one, whatever its dismissed flag; that blocks a second card for the same share. For
        // example, an existing sharedAt of 1,000,000 and a new sharedAt of 1,030,000 differ by 30
        // s, so the start is refused.
        val hasCardForThisShare = state.reshare?.let { isSameShare(it.sharedAt, sharedAt) } ?: false
        // The end check is strict: at nowMillis == endsAt a card may no longer start.
        return matches && s.isReshareEnabled && !hasCardForThisShare && nowMillis < endsAt
    }

    /** A fresh Mode B card, counts defaulting to 0, stamped with the presentation. */
    fun newCard(
        session: EngagementSession,
        activityId: String,
        sharedAt: Long,
        endsAt: Long,
        viewCount: Long = 0,
        messageCount: Long = 0,
        sequence: Long = 0,
        presentation: CardPresentation? = null,
    ): ReshareCard =
        ReshareCard(
            activityId,
            sharedAt,
            endsAt,
            viewCount,
            messageCount,
            sequence,
            null,
            false,
            session.strings,
            session.allowsSamsungReshareLiveUpdate,
            presentation,
        )

    /** Whether an update may apply to the card. */
    fun canApply(
        card: ReshareCard?,
        message: LiveActivityMessage,
    ): Boolean = card != null && card.activityId == message.activityId && message.sequence > card.lastSequence && card.isLive && !card.isDismissed

    /** The card with counts overwritten by an accepted update. */
    fun applied(
        card: ReshareCard,
        message: LiveActivityMessage,
    ): ReshareCard =
        card.copy(
            viewCount = message.viewCount,
            messageCount = message.messageCount,
            lastSequence = message.sequence,
        )

    /** Whether a card should flip to its timeout state (from 5 s before its end). */
    fun isTimedOut(
        card: ReshareCard,
        nowMillis: Long,
    ): Boolean = nowMillis >= card.endsAt - 5_000L

    /**
     * State after the re-share card behind [activityId] is removed: an ended or
     * still-live card ends as dismissed, a timed-out one ends as expired. Other
     * cards leave the state unchanged.
     */
    fun afterRemoval(
        state: EngagementSessionState,
        activityId: String,
        nowMillis: Long,
    ): EngagementSessionState {
        // A removal for another activityId, or with no card at all, returns the state untouched.
        val card = state.reshare?.takeIf { it.activityId == activityId } ?: return state
        // An ended card is checked first, so it is always recorded as dismissed. Only a live card
        // inside its final 5 s counts as expired; a live card removed earlier is a user dismissal.
        return when {
            !card.isLive -> state.endingReshare(reason = "dismissed", isDismissed = true)
            // For example, with endsAt 100,000, a removal at 95,000 or later ends as expired,
            // while one at 94,999 ends as dismissed.
            isTimedOut(card, nowMillis) -> state.endingReshare(reason = "expired")
            else -> state.endingReshare(reason = "dismissed", isDismissed = true)
        }
    }

    /** Whether the card behind [activityId] is already marked dismissed, so its removal should cancel it. */
    fun shouldCancelCardAfterRemoval(
        state: EngagementSessionState,
        activityId: String,
    ): Boolean = state.reshare?.let { it.activityId == activityId && it.isDismissed } ?: false
}
