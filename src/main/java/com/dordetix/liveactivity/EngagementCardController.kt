/*
 * Keeps the stored engagement session and the posted card in step. Every public method runs under
 * the CardMonitor lock, so a store read or update and the matching post or cancel happen as one
 * step relative to other callers using that lock. Messages first go through EngagementUpdateRules
 * inside a store update, and only a changed state leads to posting. The presentation actually
 * posted is then written back to the session.
 */
package com.dordetix.liveactivity

import android.content.Context
import android.util.Log

// Owns posting to the engagement card.
internal class EngagementCardController(context: Context) {

    private val store = EngagementSessionStore(context)
    private val notifier = EngagementCardNotifier(context)

    private val reshareNotifier by lazy { ReshareCardNotifier(context) }

    // Posts the card for a start, if it is still the current live, undismissed session.
    fun postStartedCard(activityId: String) {
        synchronized(CardMonitor) {
            // Re-reads the store because the session may have changed or been dismissed since the
            // start was requested; posts silently, reusing the stored presentation when there is
            // one.
            val session = store.read().session?.takeIf {
                it.activityId == activityId && it.isLive && !it.isDismissed
            } ?: run {
                Log.i(LOG_TAG, "Start for $activityId is no longer current, not posting")
                return
            }

            val posted = notifier.postLive(
                session,
                highlight = null,
                alert = AlertMode.SILENT,
                presentation = session.presentation ?: notifier.presentationFor(session),
            )
            recordPostedPresentation(session, posted)
        }
    }

    // Only a message that changes the stored session advances the card; others are logged and ignored.
    fun applyMessage(message: LiveActivityMessage) {
        synchronized(CardMonitor) {
            val change = store.update { current -> stateAfter(current, message) }
            // Comparing before and after means messages that leave the state unchanged, such as
            // those rejected by canApply, are dropped here.
            val session = change.after.session.takeIf { change.after != change.before }

            if (session == null) {
                Log.i(LOG_TAG, "Ignored ${message.event} seq=${message.sequence} for ${message.activityId}")
                return
            }

            val posted = when (message.event) {
                // The store change from a start is kept, but no card is posted from here.
                LiveActivityEvent.START -> return
                LiveActivityEvent.UPDATE -> notifier.postLive(
                    session,
                    message.highlight,
                    alert = alertModeOf(message),
                    presentation = session.presentation ?: notifier.presentationFor(session),
                )
                LiveActivityEvent.END -> notifier.postEnded(session)
            }
            recordPostedPresentation(session, posted)
        }
    }

    // Stores the presentation that was posted, when it differs from the session's current one.
    private fun recordPostedPresentation(session: EngagementSession, posted: CardPresentation?) {
        // A null result means nothing was posted, so the stored presentation is left as it is.
        posted ?: return
        if (posted == session.presentation) return
        store.update { it.withSessionPresentation(session.activityId, posted) }
    }

    // Records that the card was removed and cancels it if the rules call for that.
    fun onCardRemoved(activityId: String) {
        // Read before taking the lock, so the removal is timed from when the call arrived, not
        // from when the lock was granted.
        val now = System.currentTimeMillis()
        synchronized(CardMonitor) {
            val change = store.update { current ->
                EngagementUpdateRules.afterRemoval(current, activityId, now)
            }
            if (EngagementUpdateRules.shouldCancelCardAfterRemoval(change.after, activityId)) notifier.cancel()
        }
    }

    fun cancelCard() {
        synchronized(CardMonitor) { notifier.cancel() }
    }

    // Returns the state unchanged when there is no session or the message cannot be applied to it.
    private fun stateAfter(current: EngagementSessionState, message: LiveActivityMessage): EngagementSessionState {
        val session = current.session ?: return current
        if (!EngagementUpdateRules.canApply(session, message)) return current

        val applied = current.copy(session = EngagementUpdateRules.applied(session, message))
        return when (message.event) {
            LiveActivityEvent.START -> applied
            LiveActivityEvent.UPDATE -> applied
            // An end applies the message and then also closes the session with the ended_by_push
            // reason.
            LiveActivityEvent.END -> applied.endingSession("ended_by_push")
        }
    }

    private companion object {
        const val LOG_TAG = "LiveActivity"
    }
}

/**
 * Maps the message's isAlert flag to an alerting or a silent post.
 */
internal fun alertModeOf(message: LiveActivityMessage): AlertMode =
    if (message.isAlert) AlertMode.ALERT else AlertMode.SILENT
