package com.dordetix.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log

import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dordetix.NotificationsManager.NotificationsManager
import com.dordetix.liveactivity.LiveActivityMessageHandler

/**
 * Receives every push NGL sends via FCM. CleverTap pushes are handed to CleverTap;
 * live_activity pushes go to LiveActivityMessageHandler; otherwise two NGL data-message types
 * are handled:
 *
 *   - new_message:     new message notification
 *   - reengagement:    re-engagement nudge
 */
class NglFirebaseMessagingService : FirebaseMessagingService() {

  companion object {
    private const val TAG = "NglFcmService"
    private const val CHANNEL_MESSAGES      = "messages"
    private const val CHANNEL_REENGAGEMENT  = "reengagement"

    // Also used by NotificationsManager, whose JS callers may post before any push made them.
    fun ensureChannels(ctx: Context) {
      val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (nm.getNotificationChannel(CHANNEL_MESSAGES) == null) {
        nm.createNotificationChannel(
          NotificationChannel(CHANNEL_MESSAGES, "Messages Channel", NotificationManager.IMPORTANCE_HIGH)
        )
      }
      if (nm.getNotificationChannel(CHANNEL_REENGAGEMENT) == null) {
        nm.createNotificationChannel(
          NotificationChannel(CHANNEL_REENGAGEMENT, "Reengagement Channel", NotificationManager.IMPORTANCE_HIGH)
        )
      }
    }
  }

  override fun onMessageReceived(message: RemoteMessage) {
    Log.i(TAG, "onMessageReceived: messageId=${message.messageId} from=${message.from}")

    // CleverTap campaign push — route to CleverTap's renderer and return.
    val data = message.data
    // Checked before the type filter, so CleverTap pushes are rendered by CleverTap even when they
    // carry an NGL type key.
    if (data["source"] == "CleverTap") {
      CTFcmMessageHandler().createNotification(applicationContext, message)
      return
    }

    val type = message.data["type"]
    // Live-activity pushes update the cards; their handler drops what it cannot parse.
    if (type == "live_activity") {
      LiveActivityMessageHandler.handle(applicationContext, data)
      return
    }
    // A missing type (null) also fails both comparisons, so it is dropped here.
    if (type != "new_message" && type != "reengagement") {
      Log.i(TAG, "Unhandled type=$type, ignoring")
      return
    }

    val title = message.data["title"]
    val body  = message.data["body"]
    // Both keys are required; empty strings still pass and are shown as given.
    if (title == null || body == null) {
      Log.w(TAG, "Missing title or body for type=$type, dropping push")
      return
    }

    // Runs on every handled push; the null checks mean a channel is only created when absent.
    ensureChannels(applicationContext)

    // Forward only the action, target and questionId keys with the notification.
    val payload = LinkedHashMap<String, String>().apply {
      for ((k, v) in message.data) {
        // Every other data key is discarded; kept keys follow the iteration order of message.data.
        if (k == "action" || k == "target" || k == "questionId") put(k, v)
      }
    }

    NotificationsManager.showConversationNotification(
      applicationContext,
      title,
      body,
      type,
      payload.toMap(),
    )
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    // Forwards the token to CleverTap.
    CTFcmMessageHandler().onNewToken(applicationContext, token)
  }
}
