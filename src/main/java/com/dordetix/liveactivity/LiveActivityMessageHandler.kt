/*
 * Parses push data and dispatches it: a null parse is logged and dropped, "reshare" goes to the
 * reshare controller and every other parsed kind, which the parser limits to "engagement", goes to
 * the engagement controller. Controller exceptions are logged, not rethrown.
 */
package com.dordetix.liveactivity

import android.content.Context
import android.util.Log

/**
 * Entry point for live_activity push data: parses the message and hands it to the
 * matching card controller.
 */
object LiveActivityMessageHandler {
  fun handle(context: Context, data: Map<String, String>) {
    val message = LiveActivityMessageParser.parse(data)
    if (message == null) {
      Log.w("LiveActivity", "Dropped malformed or unsupported live_activity message")
      return
    }

    val label = "${message.kind} ${message.event} for ${message.activityId}"
    try {
      when (message.kind) {
        "reshare" -> ReshareCardController(context).applyMessage(message)
        else -> EngagementCardController(context).applyMessage(message)
      }
    } catch (error: Exception) {
      // Store failures must never leak into the push delivery path; losing one update
      // is acceptable.
      Log.e("LiveActivity", "Dropped $label after a session store failure", error)
    }
  }
}
