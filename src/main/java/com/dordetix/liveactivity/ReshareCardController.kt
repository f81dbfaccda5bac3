/*
 * Turns engagement push messages and card removals into reshare changes in EngagementSessionStore,
 * then posts, reposts or cancels the card through ReshareCardNotifier. Each path updates or reads
 * the stored state first and compares the before and after snapshots, so the notification changes
 * only when the stored state changed. The surface a post actually used is written back by
 * recordPostedPresentation, which lets later posts reuse it.
 */
package com.dordetix.liveactivity

import android.content.Context
import android.util.Log

/**
 * Posts the incoming-reshare card from engagement push messages.
 *
 * Card state changes go through [EngagementSessionStore.update] while holding [CardMonitor].
 */
internal class ReshareCardController(context: Context) {
    private val store = EngagementSessionStore(context)
    private val notifier = ReshareCardNotifier(context)

    /** Posts the card silently when the reshare is still current, live and not dismissed. */
    fun postStartedCard(activityId: String) {
        // Holding the lock across the read and the post stops another method of this class from
        // ending or replacing the card between the check and the notify.
        synchronized(CardMonitor) {
            val card = store.read().reshare?.takeIf {
                it.activityId == activityId && it.isLive && !it.isDismissed
            }
            if (card == null) {
                Log.i("LiveActivity", "Reshare start for $activityId is no longer current, not posting")
                return
            }

            // A surface already stored is reused; one is chosen here only when the card has none
            // yet.
            val presentation = card.presentation ?: notifier.presentationFor(card)
            val posted = notifier.postLive(card, AlertMode.SILENT, presentation)
            recordPostedPresentation(card, posted)
        }
    }

    fun applyMessage(message: LiveActivityMessage) {
        synchronized(CardMonitor) {
            // UPDATE and END share applyUpdate, which also ends the card when the event is END.
            when (message.event) {
                LiveActivityEvent.START -> startFromPush(message)
                LiveActivityEvent.UPDATE, LiveActivityEvent.END -> applyUpdate(message)
            }
        }
    }

    /**
     * A card that was live and is now expired is posted again as expired;
     * otherwise the card is cancelled when the rules call for it.
     */
    fun onCardRemoved(activityId: String) {
        val now = System.currentTimeMillis()
        synchronized(CardMonitor) {
            val change = store.update { state -> ReshareRules.afterRemoval(state, activityId, now) }
            val wasLive = change.before.reshare?.isLive == true
            // The card is kept only when it was live before the removal and is ended as "expired"
            // afterwards. A card swiped away after it expired is posted again as expired.
            val stays = change.after.reshare?.takeIf { wasLive && it.endReason == "expired" }
            val cancelsCard = ReshareRules.shouldCancelCardAfterRemoval(change.after, activityId)

            // The expired repost wins over a cancel whenever both conditions hold.
            when {
                stays != null -> recordPostedPresentation(stays, notifier.postExpired(stays))
                cancelsCard -> notifier.cancel()
            }
        }
    }

    fun cancelCard() {
        synchronized(CardMonitor) { notifier.cancel() }
    }

    private fun startFromPush(message: LiveActivityMessage) {
        // This check runs before any store change, so a device that cannot show the card never
        // records a reshare from this push.
        if (!notifier.canPost()) {
            Log.i("LiveActivity", "Notifications or the channel are off, ignored reshare start for ${message.activityId}")
            return
        }

        val now = System.currentTimeMillis()
        val change = store.update { state ->
            val session = state.session ?: return@update state
            if (!ReshareRules.canStart(state, message.sharedAt, message.endsAt, now)) return@update state

            val card = ReshareRules.newCard(
                session,
                message.activityId,
                message.sharedAt,
                message.endsAt,
                message.viewCount,
                message.messageCount,
                message.sequence,
            )
            // The surface is chosen inside the update, so the stored card already carries it when
            // it is posted.
            state.startingReshare(card.copy(presentation = notifier.presentationFor(card)), "push_to_start")
        }

        // Data class equality spots a no-op update; a rejected start or a reshare that was already
        // there posts nothing.
        val card = change.after.reshare?.takeIf { change.after != change.before }
        if (card == null) {
            Log.i("LiveActivity", "Ignored reshare start for ${message.activityId}")
            return
        }
        val presentation = card.presentation ?: notifier.presentationFor(card)
        val posted = notifier.postLive(card, alertModeOf(message), presentation)
        recordPostedPresentation(card, posted)
    }

    private fun applyUpdate(message: LiveActivityMessage) {
        val change = store.update { state ->
            val current = state.reshare
            if (current == null || !ReshareRules.canApply(current, message)) return@update state

            val next = state.copy(reshare = ReshareRules.applied(current, message))
            if (message.event == LiveActivityEvent.END) next.endingReshare("ended_by_push") else next
        }

        val card = change.after.reshare?.takeIf { change.after != change.before }
        if (card == null) {
            Log.i("LiveActivity", "Ignored reshare ${message.event} seq=${message.sequence} for ${message.activityId}")
            return
        }
        // A live card is reposted with the message's alert mode on its stored surface; a card that
        // the END event just ended is posted as expired.
        val posted = if (card.isLive) {
            notifier.postLive(card, alertModeOf(message), card.presentation ?: notifier.presentationFor(card))
        } else {
            notifier.postExpired(card)
        }
        recordPostedPresentation(card, posted)
    }

    private fun recordPostedPresentation(card: ReshareCard, posted: CardPresentation?) {
        // Nothing is written when the post failed (null) or used the stored surface, so a card
        // stored with a null presentation is updated after its first successful post.
        if (posted == null || posted == card.presentation) return
        store.update { state -> state.withResharePresentation(card.activityId, posted) }
    }
}
