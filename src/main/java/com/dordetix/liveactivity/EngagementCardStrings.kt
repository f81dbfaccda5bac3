/*
 * Holds every piece of copy the card and its notification channel use as one immutable value, with
 * an English default in the companion. The views and messages headline templates carry a {number}
 * placeholder for the milestone count, while the first-view and first-message lines have none. The
 * reshare fields cover the reshare card's headlines, expired label, call to action and Live Update
 * action.
 */
package com.dordetix.liveactivity

/** Copy shown by the engagement card. */
data class EngagementCardStrings(
    val titleLive: String,
    val headlineFirstView: String,
    val headlineViews: String,
    val headlineFirstMessage: String,
    val headlineMessages: String,
    val link: String,
    val viewsLabel: String,
    val messagesLabel: String,
    val endsIn: String,
    val endedTitle: String,
    val endedEmptyTitle: String,
    val channelName: String,
    val reshareEndsSoon: String,
    val reshareTimeToShare: String,
    val reshareLinkExpired: String,
    val reshareCta: String,
    /** Label of the reshare Live Update action. */
    val reshareLiveUpdateAction: String,
) {
    companion object {
        /**
         * Default copy set. Its channelName is what the notifier passes to poster.post with every
         * card, and its endsIn is the Live Update subtext.
         */
        val ENGLISH = EngagementCardStrings(
            titleLive = "Your NGL link is live",
            headlineFirstView = "Your first view! 🎉",
            headlineViews = "You got {number} views! 🔥",
            headlineFirstMessage = "Your first message! 🙌",
            headlineMessages = "You got {number} messages!",
            link = "Link",
            viewsLabel = "Views",
            messagesLabel = "Messages",
            endsIn = "Story ends in",
            endedTitle = "Your share session ended",
            endedEmptyTitle = "Session ended. Share again anytime",
            channelName = "Live activity",
            reshareEndsSoon = "Your link ends soon!",
            reshareTimeToShare = "Time to share again?",
            reshareLinkExpired = "⌛ Link has expired",
            reshareCta = "Share",
            reshareLiveUpdateAction = "Share again",
        )
    }
}
