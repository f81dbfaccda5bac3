/*
 * Turns card headlines, counts and session times into display text from an EngagementCardStrings
 * bundle. Each title takes the headline's string and falls back to a plain string when the
 * headline maps to null. Counts go through formatCount, so milestone headlines and the counts line
 * share the same compact form.
 */
package com.dordetix.liveactivity

// The words for whatever the card is showing, resolved from the card's strings.
internal object EngagementCardContent {

    // The title of the live card, falling back to the plain live title when there is no headline.
    fun liveTitle(strings: EngagementCardStrings, counts: CardCounts, highlight: Highlight?): String {
        val headline = EngagementCardState.liveHeadline(counts, highlight)
        return headlineText(strings, headline) ?: strings.titleLive
    }

    /**
     * Only None maps to null, which is what triggers each caller's fallback; milestone headlines
     * substitute the {number} placeholder.
     */
    fun headlineText(strings: EngagementCardStrings, headline: CardHeadline): String? = when (headline) {
        is CardHeadline.None -> null
        is CardHeadline.LinkIsLive -> strings.titleLive
        is CardHeadline.FirstView -> strings.headlineFirstView
        is CardHeadline.Views -> fillCount(strings.headlineViews, headline.milestone)
        is CardHeadline.FirstMessage -> strings.headlineFirstMessage
        is CardHeadline.Messages -> fillCount(strings.headlineMessages, headline.milestone)
        is CardHeadline.SessionEnded -> strings.endedTitle
        is CardHeadline.SessionEndedEmpty -> strings.endedEmptyTitle
        is CardHeadline.EndsSoon -> strings.reshareEndsSoon
        is CardHeadline.TimeToShare -> strings.reshareTimeToShare
    }

    fun collapsedTitle(
        strings: EngagementCardStrings,
        state: EngagementCardState,
        counts: CardCounts,
        hasCountsLine: Boolean,
    ): String {
        // With a counts line present the fallback is the link string; otherwise it is the counts
        // themselves, so the figures still show when the counts row is hidden.
        val fallback = if (hasCountsLine) strings.link else countsText(strings, counts.viewCount, counts.messageCount)
        return headlineText(strings, state.headline) ?: fallback
    }

    // The title of the card once the session has ended.
    fun endedTitle(strings: EngagementCardStrings, viewCount: Long, messageCount: Long): String {
        val headline = EngagementCardState.ended(viewCount, messageCount).headline
        return headlineText(strings, headline) ?: strings.endedEmptyTitle
    }

    fun countsText(strings: EngagementCardStrings, viewCount: Long, messageCount: Long): String =
        "${strings.viewsLabel} ${formatCount(viewCount)} · ${strings.messagesLabel} ${formatCount(messageCount)}"

    // Compact figures such as 1.2K+ for counts of a thousand and more.
    fun formatCount(count: Long): String = when {
        count < 1_000 -> count.toString()
        // For example, 1_250 gives whole 1 and tenth 2, so 1.2K+; 999_999 gives 999.9K+ rather
        // than rounding up to 1M.
        count < 1_000_000 -> compact(count, 1_000, "K")
        else -> compact(count, 1_000_000, "M")
    }

    private fun fillCount(template: String, count: Long): String = template.replace("{number}", formatCount(count))

    private fun compact(count: Long, unit: Long, suffix: String): String {
        val whole = count / unit
        // Truncates and never rounds: 1_099 gives tenth 0 and prints 1K+.
        val tenth = (count % unit) / (unit / 10)
        val body = if (tenth == 0L) whole.toString() else "$whole.$tenth"
        return body + suffix + "+"
    }

    // A shared link stays live for 24 hours.
    fun linkEndsAt(sharedAt: Long): Long = sharedAt + 86_400_000L
}
