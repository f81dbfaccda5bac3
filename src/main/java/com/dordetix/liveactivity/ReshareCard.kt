/*
 * Immutable snapshot of one reshare card, compared by value and changed only through copy; toEnd
 * turns it into an end record tagged "reshare" that carries the counts and presentation.
 */
package com.dordetix.liveactivity

/** One reshare card's persisted state. */
internal data class ReshareCard(
    val activityId: String,
    val sharedAt: Long,
    val endsAt: Long,
    val viewCount: Long,
    val messageCount: Long,
    val lastSequence: Long,
    val endReason: String?,
    val isDismissed: Boolean,
    val strings: EngagementCardStrings,
    val allowsSamsungLiveUpdate: Boolean,
    /** `null` until a surface has been chosen for the card. */
    val presentation: CardPresentation?,
) {
    /**
     * Any endReason, such as "expired", ends the card; isDismissed is tracked on its own and never
     * affects isLive.
     */
    val isLive: Boolean get() = endReason == null

    /** The end record for this card. */
    fun toEnd(reason: String): EngagementSessionEnd =
        EngagementSessionEnd(
            activityId,
            sharedAt,
            reason,
            viewCount,
            messageCount,
            "reshare",
            presentation,
        )
}
