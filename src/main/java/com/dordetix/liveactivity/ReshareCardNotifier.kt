/*
 * Builds and posts the re-share card notification as either a chronometer-driven live update or a
 * custom-view card. postLive and postExpired both start from baseBuilder, which sets the shared
 * content, the tap intent and the removal intent. Each then adds the style for the chosen
 * presentation, applies the alert mode last and hands the builder to postBuilt. Every post, and
 * cancel, uses the same fixed tag and id, so each call replaces the previous card in place. The
 * presentation returned tells the caller what was actually shown.
 */
package com.dordetix.liveactivity

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.dordetix.R

/**
 * Presents the re-share card as a separate notification with its own countdown
 * to [ReshareCard.endsAt]:
 *
 *  • Running: a Live Update (countdown chronometer, promoted ongoing) or a
 *    custom-view card, both with a "Share again" action.
 *  • Expired: the card flips to the silent, auto-cancelling "time to share" state.
 *
 * It is posted under its own tag and id so it never replaces the original Live Activity.
 */
internal class ReshareCardNotifier(context: Context) {

    /**
     * Every builder, pending intent, post and cancel in this class goes through this one poster.
     */
    private val poster = LiveActivityPoster(context)
    /**
     * Built from the application context and only on first use; only the custom-card path uses it,
     * so live-update-only runs never create it.
     */
    private val cardViews by lazy { EngagementCardViews(context.applicationContext) }

    /** The presentation the re-share card uses for the current platform. */
    fun presentationFor(card: ReshareCard): CardPresentation =
        poster.presentation(card.allowsSamsungLiveUpdate)

    /**
     * Post/update the RUNNING card with a countdown to [ReshareCard.endsAt],
     * alerting according to [alert]. Returns the presentation used, or `null`
     * when the notification was not posted.
     */
    fun postLive(
        card: ReshareCard,
        alert: AlertMode,
        presentation: CardPresentation = presentationFor(card),
    ): CardPresentation? {
        // Read once, so the timeout is measured from a single instant for the whole build.
        val now = System.currentTimeMillis()
        val strings = card.strings
        // The timeout is the time left until endsAt, floored at 1 s. This keeps it positive when
        // the end has already passed (endsAt - now <= 0), so such a card is removed about a second
        // later. For example, 90 s left gives 90,000 ms.
        val builder =
            baseBuilder(card, presentation)
                .setContentTitle(strings.reshareEndsSoon)
                .setOngoing(true)
                .setTimeoutAfter((card.endsAt - now).coerceAtLeast(1_000L))
        // Both branches keep the title, ongoing flag and timeout set above; only the body styling
        // differs.
        when (presentation) {
            CardPresentation.LIVE_UPDATE -> {
                applyLiveUpdate(builder, card, presentation)
            }

            CardPresentation.CUSTOM_CARD -> {
                applyCustomCard(builder, card, presentation)
            }
        }
        // Applied after the style, so the alert settings are the last thing set on the builder
        // before build.
        LiveActivityPoster.applyAlertMode(builder, alert)
        // Returns null when the poster declines, so callers must not assume the presentation
        // passed in was shown.
        return postBuilt(card, builder, presentation)
    }

    /**
     * Flip the card to the expired "time to share" state (4 h timeout, silent,
     * auto-cancelling). Returns the presentation, or `null` when the notification
     * was not posted.
     */
    fun postExpired(card: ReshareCard): CardPresentation? {
        // Recomputed from the card rather than passed in, so the expired card follows the card's
        // own presentation choice.
        val presentation = presentationFor(card)
        val strings = card.strings
        // Not ongoing and auto-cancelling, so the user can swipe or tap it away. If untouched, the
        // timeout removes it after 4 h (14,400,000 ms).
        val builder =
            baseBuilder(card, presentation)
                .setContentTitle(strings.reshareTimeToShare)
                .setOngoing(false)
                .setAutoCancel(true)
                .setTimeoutAfter(4 * 60 * 60 * 1000L)
        when (presentation) {
            CardPresentation.LIVE_UPDATE -> {
                applyExpiredLiveUpdate(builder, card, presentation)
            }

            // The custom card reuses the same method as the running state; any difference in look
            // comes from EngagementCardState.of(card).
            CardPresentation.CUSTOM_CARD -> {
                applyCustomCard(builder, card, presentation)
            }
        }
        // The expired flip always posts silently, whatever alert mode the running card used.
        LiveActivityPoster.applyAlertMode(builder, AlertMode.SILENT)
        return postBuilt(card, builder, presentation)
    }

    /**
     * Post the built card and report which presentation it ended up using, or
     * `null` when the poster did not post it.
     */
    private fun postBuilt(
        card: ReshareCard,
        builder: NotificationCompat.Builder,
        presentation: CardPresentation,
    ): CardPresentation? =
        if (poster.post(
                tag = NOTIFY_TAG,
                id = NOTIFY_ID_RESHARE,
                channelName = card.strings.channelName,
                notification = builder.build(),
            )
        ) {
            presentation
        } else {
            null
        }

    /**
     * Uses the same tag and id as every post, so it removes whichever state, running or expired,
     * is currently shown.
     */
    fun cancel() = poster.cancel(NOTIFY_TAG, NOTIFY_ID_RESHARE)

    fun canPost(): Boolean = poster.canPost()

    // region Styles

    private fun applyLiveUpdate(
        builder: NotificationCompat.Builder,
        card: ReshareCard,
        presentation: CardPresentation,
    ) {
        // setWhen(endsAt) with a counting-down chronometer lets the system show the time left
        // until the end without re-posting every second.
        builder
            .setSubText(card.strings.endsIn)
            .setWhen(card.endsAt)
            .setShowWhen(true)
            .setUsesChronometer(true)
            .setChronometerCountDown(true)
            // The running countdown is requested as a promoted ongoing notification.
            .setRequestPromotedOngoing(true)
            .addAction(0, card.strings.reshareLiveUpdateAction, shareAgainIntent(card, presentation))
    }

    /**
     * Carries the same action as the running card but has no chronometer; the timestamp is the
     * moment of expiry.
     */
    private fun applyExpiredLiveUpdate(
        builder: NotificationCompat.Builder,
        card: ReshareCard,
        presentation: CardPresentation,
    ) {
        builder
            .setSubText(card.strings.reshareLinkExpired)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            // The expired "time to share" state is not promoted.
            .setRequestPromotedOngoing(false)
            .addAction(0, card.strings.reshareLiveUpdateAction, shareAgainIntent(card, presentation))
    }

    private fun applyCustomCard(
        builder: NotificationCompat.Builder,
        card: ReshareCard,
        presentation: CardPresentation,
    ) {
        // Used for both the running and the expired card. Only the expanded view carries the
        // share-again action.
        val state = EngagementCardState.of(card)
        val counts = CardCounts(card.viewCount, card.messageCount)
        builder
            .setShowWhen(false)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(cardViews.reshareCollapsed(card.strings, counts, state))
            .setCustomBigContentView(
                cardViews.expanded(
                    card.strings,
                    counts,
                    state,
                    shareAgainIntent = shareAgainIntent(card, presentation),
                ),
            )
    }

    // endregion

    // region Builder base

    private fun baseBuilder(
        card: ReshareCard,
        presentation: CardPresentation,
    ): NotificationCompat.Builder {
        val countsText =
            EngagementCardContent.countsText(card.strings, card.viewCount, card.messageCount)
        // Everything set here is shared by both states. The delete intent carries the card's
        // activityId, so a swipe-away can be matched back to this card.
        return poster
            .builder()
            .setSmallIcon(R.drawable.ic_notification)
            .setContentText(countsText)
            .setColorized(false)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // Body/card tap.
            .setContentIntent(cardTapIntent(card, presentation))
            .setDeleteIntent(
                poster.removedIntent(
                    ACTION_CARD_REMOVED,
                    card.activityId,
                    REQUEST_REMOVED,
                ),
            )
    }

    // endregion

    // region Deep links

    private fun cardTapIntent(
        card: ReshareCard,
        presentation: CardPresentation,
    ): PendingIntent = poster.tapIntent(tapDetails(card, presentation, "card"), REQUEST_TAP)

    /**
     * PendingIntents with equal intents and equal request codes are treated as one, so a distinct
     * request code keeps this action separate from the card-tap intent.
     */
    private fun shareAgainIntent(
        card: ReshareCard,
        presentation: CardPresentation,
    ): PendingIntent = poster.tapIntent(tapDetails(card, presentation, "share_again"), REQUEST_SHARE_AGAIN)

    /**
     * cardState is read from card.isLive at build time, and sharedAt is the card's sharedAt instant.
     * element tells body taps ("card") apart from the action ("share_again").
     */
    private fun tapDetails(
        card: ReshareCard,
        presentation: CardPresentation,
        element: String,
    ) = CardTapDetails(
        target = "share_flow",
        sharedAt = card.sharedAt,
        element = element,
        cardState = if (card.isLive) "live" else "ended",
        viewCount = card.viewCount,
        messageCount = card.messageCount,
        presentation = presentation,
    )

    // endregion

    private companion object {
        // Tag and id together identify the card, so a notification posted elsewhere with id 2 but
        // another tag is not replaced.
        const val NOTIFY_TAG = "live_activity_reshare"
        const val NOTIFY_ID_RESHARE = 2
        const val ACTION_CARD_REMOVED = "com.dordetix.liveactivity.RESHARE_CARD_REMOVED"
        // One request code per pending intent, so the tap, removal and share-again intents never
        // overwrite one another.
        const val REQUEST_TAP = 11792
        const val REQUEST_REMOVED = 11793
        const val REQUEST_SHARE_AGAIN = 11794
    }
}
