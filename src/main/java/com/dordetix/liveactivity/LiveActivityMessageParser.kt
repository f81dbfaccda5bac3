/*
 * Checks the push map field by field and returns null at the first failure: type and kind, then
 * event, activity id, then five numeric fields that must each parse as a Long. Only the highlight
 * and the alert flag are optional.
 */
package com.dordetix.liveactivity

/**
 * Pure, Android-free validation of the push `data` map into a [LiveActivityMessage].
 * Returns null for anything malformed or unsupported so callers can drop it.
 */
internal object LiveActivityMessageParser {
  /** Kinds the client renders. */
  private val KINDS = setOf("engagement", "reshare")

  fun parse(data: Map<String, String>): LiveActivityMessage? {
    val kind = data["kind"]
    if (kind == null || data["type"] != "live_activity" || kind !in KINDS) return null

    val event = eventOf(data["event"]) ?: return null
    // Engagement sessions cannot be started by push, so only reshare messages may carry start.
    if (event == LiveActivityEvent.START && kind == "engagement") return null

    // A whitespace-only id such as " " is rejected the same as a missing one.
    val activityId = data["activity_id"]?.takeIf { it.isNotBlank() } ?: return null

    val viewCount = data["view_count"]?.toLongOrNull() ?: return null
    val messageCount = data["message_count"]?.toLongOrNull() ?: return null
    val sharedAt = data["shared_at"]?.toLongOrNull() ?: return null
    val endsAt = data["ends_at"]?.toLongOrNull() ?: return null
    val sequence = data["sequence"]?.toLongOrNull() ?: return null

    // An unparseable highlight drops only the highlight, never the update.
    val highlight = highlightOf(data["highlight_kind"], data["highlight_milestone"]?.toLongOrNull())

    // isAlert is true only for the exact string "true"; "TRUE" or "1" gives false.
    return LiveActivityMessage(
      kind = kind,
      event = event,
      activityId = activityId,
      viewCount = viewCount,
      messageCount = messageCount,
      highlight = highlight,
      sharedAt = sharedAt,
      endsAt = endsAt,
      sequence = sequence,
      isAlert = data["alert"] == "true",
    )
  }

  private fun eventOf(value: String?): LiveActivityEvent? = when (value) {
    "start" -> LiveActivityEvent.START
    "update" -> LiveActivityEvent.UPDATE
    "end" -> LiveActivityEvent.END
    else -> null
  }

  /** A highlight needs a known kind and a milestone ≥ 1. */
  fun highlightOf(kind: String?, milestone: Long?): Highlight? {
    val highlightKind = when (kind) {
      "views" -> HighlightKind.VIEWS
      "messages" -> HighlightKind.MESSAGES
      else -> return null
    }
    // Zero, negative or unparseable milestones give no highlight: kind "views" with milestone "0"
    // returns null, and a missing milestone arrives here as null.
    val value = milestone?.takeIf { it >= 1L } ?: return null
    return Highlight(highlightKind, value)
  }
}
