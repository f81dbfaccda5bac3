/*
 * Turns notification actions into card controller calls: the intent's action picks the engagement
 * or reshare controller, built fresh for each broadcast. Actions that need an activity do nothing
 * when the activity_id extra is absent, while the cancel actions ignore it. Any exception is
 * logged and swallowed so a failing store cannot crash the receiver.
 */
package com.dordetix.liveactivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Receives notification-action PendingIntents and routes them to the engagement or
 * reshare card controller.
 */
class LiveActivityCardReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val activityId = intent.getStringExtra("activity_id")
    // Built before the try so the log line can name the action even when a controller throws.
    val label = "${intent.action} for $activityId"
    try {
      when (intent.action) {
        "com.dordetix.liveactivity.CARD_REMOVED" ->
          activityId?.let { EngagementCardController(context).onCardRemoved(it) }
        "com.dordetix.liveactivity.POST_STARTED_CARD" ->
          activityId?.let { EngagementCardController(context).postStartedCard(it) }
        "com.dordetix.liveactivity.CANCEL_CARD" ->
          EngagementCardController(context).cancelCard()
        "com.dordetix.liveactivity.RESHARE_CARD_REMOVED" ->
          activityId?.let { ReshareCardController(context).onCardRemoved(it) }
        "com.dordetix.liveactivity.POST_STARTED_RESHARE_CARD" ->
          activityId?.let { ReshareCardController(context).postStartedCard(it) }
        "com.dordetix.liveactivity.CANCEL_RESHARE_CARD" ->
          ReshareCardController(context).cancelCard()
      }
    } catch (error: Exception) {
      // Dropping the action is acceptable, crashing the process is not.
      Log.e("LiveActivity", "Dropped $label after a session store failure", error)
    }
  }

  companion object {
    /**
     * Builds an explicit intent targeting this receiver with the given action; onReceive reads
     * activity_id from it, so actions that need an activity must have that extra added.
     */
    fun intent(context: Context, action: String) =
      Intent(context, LiveActivityCardReceiver::class.java).setAction(action)
  }
}
