/*
 * Keeps the engagement session and its optional reshare card in an `EngagementSessionStore` and
 * tells the card receiver about every change through app broadcasts. Each mutator runs one
 * `store.update` transform and then compares `change.before` with `change.after` to decide which
 * start or cancel actions to send, so a transform that returns the state unchanged sends nothing.
 * The companion object turns bridge maps from JS into sessions and flags.
 */
package com.dordetix.liveactivity

import android.content.Context
import com.facebook.react.bridge.ReadableMap

internal class EngagementSessionBridge(context: Context) {
    private val appContext = context.applicationContext
    private val store = EngagementSessionStore(appContext)
    /**
     * Built on first use, so a bridge that never asks for a presentation never creates a poster.
     */
    private val poster by lazy { LiveActivityPoster(appContext) }

    fun presentationFor(allowsSamsungLiveUpdate: Boolean): CardPresentation {
        return poster.presentation(allowsSamsungLiveUpdate)
    }

    fun start(session: EngagementSession): CardPresentation {
        val presentation = presentationFor(session.allowsSamsungLiveUpdate)
        val withPresentation = session.copy(presentation = presentation)
        // Replaces any earlier session; `change.before` still shows the state from before the
        // replacement.
        val change = store.update { it.replacingSession(withPresentation) }

        sendToCard("com.dordetix.liveactivity.POST_STARTED_CARD", session.activityId)
        // An earlier reshare card is cancelled with a null id, which targets no particular
        // activity.
        if (change.before.reshare != null) {
            sendToCard("com.dordetix.liveactivity.CANCEL_RESHARE_CARD", null)
        }
        return presentation
    }

    fun startReshare(sharedAt: Long): CardPresentation? {
        val now = System.currentTimeMillis()
        val endsAt = ReshareRules.endsAtFor(sharedAt)
        val change = store.update { state ->
            val session = state.session ?: return@update state
            if (!ReshareRules.canStart(state, sharedAt, endsAt, now)) return@update state

            val reshare = ReshareRules.newCard(
                session = session,
                activityId = ReshareRules.activityIdFor(sharedAt),
                sharedAt = sharedAt,
                endsAt = endsAt,
                viewCount = session.viewCount,
                messageCount = session.messageCount,
            )
            state.startingReshare(
                reshare.copy(presentation = presentationFor(reshare.allowsSamsungLiveUpdate)),
                "app",
            )
        }

        // Whole states are compared, so an update that returns the state unchanged gives null even
        // when an older reshare is still stored.
        val reshare = change.after.reshare.takeIf { change.after != change.before }
        if (reshare != null) sendToCard("com.dordetix.liveactivity.POST_STARTED_RESHARE_CARD", reshare.activityId)
        return reshare?.presentation
    }

    fun finish(activityId: String, reason: String) {
        // An unknown reason throws `IllegalArgumentException` before the store is touched.
        require(reason in EndReason.ALL) { "Unknown end reason $reason" }

        val change = store.update { state ->
            when {
                // An id matches only while its card is live, so finishing an ended or unknown id
                // leaves the state equal and sends nothing.
                state.session?.activityId == activityId && state.session.isLive ->
                    state.endingSession(reason)
                state.reshare?.activityId == activityId && state.reshare.isLive ->
                    state.endingReshare(reason)
                else -> state
            }
        }

        // The session and the reshare are checked separately, and only the side that changed gets
        // its cancel broadcast.
        val sessionUnchanged = change.after.session == change.before.session
        if (!sessionUnchanged) sendToCard("com.dordetix.liveactivity.CANCEL_CARD", activityId)
        val reshareUnchanged = change.after.reshare == change.before.reshare
        if (!reshareUnchanged) sendToCard("com.dordetix.liveactivity.CANCEL_RESHARE_CARD", activityId)
    }

    fun clear() {
        store.update { EngagementSessionState.EMPTY }
        sendToCard("com.dordetix.liveactivity.CANCEL_CARD", null)
        sendToCard("com.dordetix.liveactivity.CANCEL_RESHARE_CARD", null)
    }

    fun sessionJson(): String? =
        store.read().session?.let { EngagementSessionJson.publicSessionJson(it) }

    fun takeStateJson(): String {
        // Empties the end and start queues so each event is handed out once; `change.before` still
        // holds the queues as they were and is passed on with the result.
        val change = store.update { it.copy(pendingEnds = emptyList(), pendingStarts = emptyList()) }
        return EngagementSessionJson.publicStateJson(change.after, change.before)
    }

    fun cardBlockingSetting(): String? = poster.blockingSetting()?.analyticsValue

    private fun sendToCard(action: String, activityId: String?) {
        appContext.sendBroadcast(
            LiveActivityCardReceiver.intent(appContext, action).putExtra("activity_id", activityId),
        )
    }

    companion object {
        fun isReshareStart(map: ReadableMap): Boolean =
            map.hasKey("kind") && map.getString("kind") == "reshare"

        /**
         * JS numbers arrive as doubles; `toLong` drops any fraction.
         */
        fun reshareSharedAtFromJs(map: ReadableMap): Long =
            map.getDouble("sharedAt").toLong()

        fun allowsSamsungLiveUpdateFromJs(map: ReadableMap): Boolean =
            map.booleanOrFalse("allowsSamsungLiveUpdate")

        fun sessionFromJs(map: ReadableMap): EngagementSession {
            val strings = map.getMap("strings")
            // Counters start at zero, presentation at null and the boolean at false; only ids,
            // times, strings and flags come from JS.
            return EngagementSession(
                requireNotNull(map.getString("activityId")) { "activityId is required" },
                map.getDouble("sharedAt").toLong(),
                map.getDouble("endsAt").toLong(),
                0L,
                0L,
                0L,
                null,
                false,
                EngagementSessionJson.stringsFromLookup { key ->
                    strings?.takeIf { it.hasKey(key) }?.getString(key)
                },
                map.booleanOrFalse("allowsSamsungLiveUpdate"),
                map.booleanOrFalse("allowsSamsungReshareLiveUpdate"),
                map.booleanOrFalse("isReshareEnabled"),
            )
        }

        /**
         * An absent key reads as false without calling `getBoolean`.
         */
        private fun ReadableMap.booleanOrFalse(key: String): Boolean =
            hasKey(key) && getBoolean(key)
    }
}
