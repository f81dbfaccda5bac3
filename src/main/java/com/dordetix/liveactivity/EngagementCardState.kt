/*
 * Resolves an engagement session or a reshare card into one fixed combination of art, background,
 * status row and headline. Whether counts show and which text rows are laid out are derived from
 * the headline. Only the companion factories pick combinations: live sessions go through live,
 * which defers to celebration when a highlight exists, ended sessions through ended, and reshare
 * cards through reshare.
 */
package com.dordetix.liveactivity

/** Which artwork, background, status row, and headline the card shows. */
internal data class EngagementCardState(
    val art: CardArt,
    val background: CardBackground,
    val status: CardStatus,
    val headline: CardHeadline,
    val showsShareButton: Boolean = false,
) {
    val hasHeadline: Boolean get() = headline != CardHeadline.None

    /** False while the headline is [CardHeadline.LinkIsLive]. */
    val showsCounts: Boolean get() = headline != CardHeadline.LinkIsLive

    /**
     * LinkIsLive is itself a headline, so showsCounts must be tested before hasHeadline. For
     * example, LinkIsLive gives HEADLINE_ONLY, Views(20) gives HEADLINE_AND_COUNTS and None gives
     * COUNTS_ONLY.
     */
    val textRows: CardTextRows
        get() = when {
            !showsCounts -> CardTextRows.HEADLINE_ONLY
            hasHeadline -> CardTextRows.HEADLINE_AND_COUNTS
            else -> CardTextRows.COUNTS_ONLY
        }

    companion object {
        /** Resolves a session snapshot into the card's presentation. */
        fun of(session: EngagementSession, highlight: Highlight?): EngagementCardState =
            if (session.isLive) {
                live(session.sharedAt, CardCounts(session.viewCount, session.messageCount), highlight)
            } else {
                ended(session.viewCount, session.messageCount)
            }

        /**
         * A reshare card counts as expired exactly when it is not live.
         */
        fun of(card: ReshareCard): EngagementCardState = reshare(card.endsAt, !card.isLive)

        /** RESHARE: pink with faded envelopes until expiry, grey with tear smiles once expired.
         *  A reshare card always shows the share button. */
        fun reshare(endsAtMillis: Long, isExpired: Boolean): EngagementCardState =
            if (isExpired) {
                EngagementCardState(CardArt.TEAR_SMILES, CardBackground.GREY, CardStatus.Expired, CardHeadline.TimeToShare, showsShareButton = true)
            } else {
                EngagementCardState(
                    CardArt.FADED_ENVELOPES, CardBackground.PINK,
                    CardStatus.EndingSoon(endsAtMillis), CardHeadline.EndsSoon, showsShareButton = true,
                )
            }

        /** LIVE: fire background with celebration art for a highlight, otherwise pink with the envelope. */
        fun live(sharedAt: Long, counts: CardCounts, highlight: Highlight?): EngagementCardState {
            // The live status counts down to the link's end, which is derived from the share time.
            val status = CardStatus.Live(EngagementCardContent.linkEndsAt(sharedAt))
            // A highlight takes precedence over the counts and always uses the fire background.
            if (highlight != null) {
                val (art, headline) = celebration(highlight)
                return EngagementCardState(art, CardBackground.FIRE, status, headline)
            }
            return EngagementCardState(
                CardArt.ENVELOPE, CardBackground.PINK, status,
                headline = liveHeadline(counts, highlight = null),
            )
        }

        /**
         * A highlight wins. Otherwise LinkIsLive appears only when both counts are exactly zero,
         * so one view or one message drops the headline to None.
         */
        fun liveHeadline(counts: CardCounts, highlight: Highlight?): CardHeadline = when {
            highlight != null -> celebration(highlight).second
            counts.viewCount == 0L && counts.messageCount == 0L -> CardHeadline.LinkIsLive
            else -> CardHeadline.None
        }

        fun ended(viewCount: Long, messageCount: Long): EngagementCardState {
            // Both counts at or below zero pick the empty-session wording; a single view or
            // message is enough for SessionEnded.
            val headline = if (viewCount <= 0L && messageCount <= 0L) {
                CardHeadline.SessionEndedEmpty
            } else {
                CardHeadline.SessionEnded
            }
            // Ended cards have status None, so no countdown row.
            return EngagementCardState(CardArt.ENVELOPE, CardBackground.PINK, CardStatus.None, headline)
        }

        /**
         * Maps a milestone to art and headline. Views 1 gives CAT and FirstView, views 10 gives
         * EYES_AND_FLAMES and Views(10), and views 15 or more gives FLAMES. Messages 1 gives
         * FIRST_MESSAGE_FLAMES and FirstMessage, and any other message milestone gives FLAMES and
         * Messages(n).
         */
        private fun celebration(highlight: Highlight): Pair<CardArt, CardHeadline> {
            val n = highlight.milestone
            val first = n == 1L
            return when (highlight.kind) {
                HighlightKind.VIEWS -> when {
                    first -> CardArt.CAT to CardHeadline.FirstView
                    // The 15 threshold is inclusive, so Views(15) already gets FLAMES.
                    n >= 15 -> CardArt.FLAMES to CardHeadline.Views(n)
                    else -> CardArt.EYES_AND_FLAMES to CardHeadline.Views(n)
                }
                HighlightKind.MESSAGES -> when {
                    first -> CardArt.FIRST_MESSAGE_FLAMES to CardHeadline.FirstMessage
                    else -> CardArt.FLAMES to CardHeadline.Messages(n)
                }
            }
        }
    }
}
