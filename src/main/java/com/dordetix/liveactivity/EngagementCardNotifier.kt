/*
 * Builds and posts one status notification for an engagement session, always under the same tag
 * and id, so each post replaces the previous card and cancel removes it. postLive and postEnded
 * both start from baseBuilder, which sets the icon, counts text and tap and delete intents. They
 * then style it either as a promoted Live Update with a countdown chronometer or as a decorated
 * custom-view card, apply an alert mode and hand it to postBuilt. The poster picks the
 * presentation from the session's promotion allowance unless the caller of postLive passes one.
 * Each post returns the presentation used, or null when the poster reports failure.
 */
package com.dordetix.liveactivity

import android.content.Context
import androidx.core.app.NotificationCompat
import com.dordetix.R
import kotlin.math.max

/** Posts and cancels the single engagement notification, either as a Live Update or as a custom
 *  counts card. */
internal class EngagementCardNotifier(context: Context) {
    /**
     * Supplies the builder and the tap and delete intents, and does all posting and cancelling for
     * this class.
     */
    private val poster = LiveActivityPoster(context)
    /**
     * Built on the first custom-card render only, so Live Update posts never create the views; it
     * keeps the application context rather than the caller's.
     */
    private val cardViews by lazy { EngagementCardViews(context.applicationContext) }

    /** Which presentation [postLive] uses by default. */
    fun presentationFor(session: EngagementSession): CardPresentation =
        poster.presentation(allowsSamsungLiveUpdate = session.allowsSamsungLiveUpdate)

    /**
     * Posts or replaces the ongoing card for a session. A non-null highlight switches the state to
     * celebration art and headline, and it also feeds the title. Returns the presentation used, or
     * null if posting failed.
     */
    fun postLive(
        session: EngagementSession,
        highlight: Highlight?,
        alert: AlertMode,
        presentation: CardPresentation = presentationFor(session),
    ): CardPresentation? {
        // The timeout below is measured from this instant. For example, endsAt 10 minutes ahead
        // gives 600 000 + 60 000 = 660 000 ms, and endsAt 2 minutes past gives -60 000, which is
        // raised to 1 000.
        val now = System.currentTimeMillis()
        // The state decides whether counts show and which art the custom card uses.
        val state = EngagementCardState.of(session, highlight)
        val counts = CardCounts(session.viewCount, session.messageCount)
        val contentTitle = EngagementCardContent.liveTitle(session.strings, counts, highlight = highlight)

        val builder = baseBuilder(session, state, presentation)
            .setContentTitle(contentTitle)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            // Auto-remove at the share session's end plus a 60 s grace, but never sooner than 1 s.
            .setTimeoutAfter(max(1_000L, session.endsAt + 60_000 - now))

        // Live Update adds the countdown and the promotion request, while the custom card replaces
        // the body with remote views built from the same state.
        when (presentation) {
            CardPresentation.LIVE_UPDATE -> applyLiveUpdate(builder, session, state)
            CardPresentation.CUSTOM_CARD -> applyCustomCard(builder, session, state)
        }
        // Applied after all styling, through the static helper on LiveActivityPoster rather than
        // the instance.
        LiveActivityPoster.applyAlertMode(builder, alert)
        return postBuilt(session, builder, presentation)
    }

    /**
     * Replaces the live card with a dismissible ended card. The presentation is recomputed from
     * the session rather than passed in, and no highlight is ever shown.
     */
    fun postEnded(session: EngagementSession): CardPresentation? {
        val presentation = presentationFor(session)
        // With no highlight, a session whose isLive is false resolves to SessionEnded or
        // SessionEndedEmpty. A session still marked live would get live state here.
        val state = EngagementCardState.of(session, highlight = null)
        val contentTitle = EngagementCardContent.endedTitle(
            session.strings,
            session.viewCount,
            session.messageCount,
        )
        val builder = baseBuilder(session, state, presentation)
            .setContentTitle(contentTitle)
            .setOngoing(false)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            // The ended card clears itself four hours after posting.
            .setTimeoutAfter(4 * 60 * 60 * 1000L)

        when (presentation) {
            // The builder is fresh, so no chronometer is ever set; only a current timestamp and a
            // withdrawn promotion request are added.
            CardPresentation.LIVE_UPDATE -> applyEndedLiveUpdate(builder)
            CardPresentation.CUSTOM_CARD -> applyCustomCard(builder, session, state)
        }
        // Always silent, so ending a session never makes a sound or vibration.
        LiveActivityPoster.applyAlertMode(builder, AlertMode.SILENT)
        return postBuilt(session, builder, presentation)
    }

    /** Posts the built notification and maps the outcome onto the reported presentation. */
    private fun postBuilt(
        session: EngagementSession,
        builder: NotificationCompat.Builder,
        presentation: CardPresentation,
    ): CardPresentation? {
        val notification = builder.build()
        // Fixed tag and id make every post overwrite the same card, whichever presentation it
        // used.
        val posted = poster.post(ENGAGEMENT_TAG, ENGAGEMENT_ID, session.strings.channelName, notification)
        // A false result from poster.post turns into null, telling callers the card is not
        // showing.
        return presentation.takeIf { posted }
    }

    fun cancel() = poster.cancel(ENGAGEMENT_TAG, ENGAGEMENT_ID)

    // --- shared base + per-presentation styling ---

    private fun applyLiveUpdate(builder: NotificationCompat.Builder, session: EngagementSession, state: EngagementCardState) {
        // Counts down to the link's end; the chip shows the view count when counts are visible.
        builder.setSubText(session.strings.endsIn)
            .setWhen(EngagementCardContent.linkEndsAt(session.sharedAt))
            .setShowWhen(true).setUsesChronometer(true).setChronometerCountDown(true)
            .setRequestPromotedOngoing(true)
        // The chip carries only the view count. It stays empty while the headline is LinkIsLive,
        // which happens when a live session has zero views and zero messages.
        if (state.showsCounts) builder.setShortCriticalText(EngagementCardContent.formatCount(session.viewCount))
    }

    /** Demotes the ended Live Update and stamps it with the current time. */
    private fun applyEndedLiveUpdate(builder: NotificationCompat.Builder) {
        builder.setWhen(System.currentTimeMillis()).setShowWhen(true).setRequestPromotedOngoing(false)
    }

    /**
     * Shared by live and ended cards; the two differ only through the counts and state passed to
     * the views, and the timestamp is always hidden.
     */
    private fun applyCustomCard(builder: NotificationCompat.Builder, session: EngagementSession, state: EngagementCardState) {
        val counts = CardCounts(session.viewCount, session.messageCount)
        builder.setShowWhen(false)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(cardViews.collapsed(session.strings, counts, state))
            .setCustomBigContentView(cardViews.expanded(session.strings, counts, state, null))
    }

    private fun baseBuilder(session: EngagementSession, state: EngagementCardState, presentation: CardPresentation): NotificationCompat.Builder {
        val fallbackText = EngagementCardContent.countsText(session.strings, session.viewCount, session.messageCount)
        // Null body text when the state hides counts, so a LinkIsLive card shows its title alone.
        val text = fallbackText.takeIf { state.showsCounts }
        return poster.builder()
            .setSmallIcon(R.drawable.ic_notification)
            .setContentText(text)
            .setColorized(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(poster.tapIntent(tapDetails(session, presentation), requestCode = 11790))
            .setDeleteIntent(poster.removedIntent(ACTION_CARD_REMOVED, session.activityId, 11791))
    }

    /**
     * cardState follows isLive, so an ended card reports "ended". sharedAt is the session's share
     * timestamp and is also the base of the link countdown.
     */
    private fun tapDetails(session: EngagementSession, presentation: CardPresentation) = CardTapDetails(
        target = "inbox",
        sharedAt = session.sharedAt,
        element = "card",
        cardState = if (session.isLive) "live" else "ended",
        viewCount = session.viewCount,
        messageCount = session.messageCount,
        presentation = presentation,
    )

    /**
     * One tag and id for every engagement card, which is what makes replacement and cancel work.
     */
    companion object {
        private const val ENGAGEMENT_TAG = "live_activity_engagement"
        private const val ENGAGEMENT_ID = 1
        private const val ACTION_CARD_REMOVED = "com.dordetix.liveactivity.CARD_REMOVED"
    }
}
