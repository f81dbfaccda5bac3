/*
 * Builds notifications on the "live_activity" channel, makes the PendingIntents that open
 * MainActivity or broadcast a card's removal, and posts or cancels cards by tag and id. A caller
 * takes a builder from builder(), sets silence with applyAlertMode, attaches tapIntent and
 * removedIntent, then hands the finished Notification to post. post consults blockingSetting first
 * and creates the channel only just before notifying. presentation hands the surface choice to
 * CardPresentationRule and passes canPostPromotedNotifications as a callback it may call. Every
 * system call goes through the application context captured at construction.
 */
package com.dordetix.liveactivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import com.dordetix.MainActivity

/**
 * Builds and posts live-activity cards on the live_activity notification channel.
 *
 * Posting needs POST_NOTIFICATIONS on Android 13 and up; [post] skips the card
 * when [canPost] is false.
 */
class LiveActivityPoster(context: Context) {
    /**
     * Keeping the application context rather than the given one stops the poster from retaining an
     * Activity or other short-lived context.
     */
    private val appContext = context.applicationContext
    private val notificationManager = NotificationManagerCompat.from(appContext)

    /** The presentation this device can ask for, given the share's Samsung setting. */
    fun presentation(allowsSamsungLiveUpdate: Boolean): CardPresentation =
        CardPresentationRule.choose(
            Build.VERSION.SDK_INT,
            Build.MANUFACTURER,
            allowsSamsungLiveUpdate,
            ::canPostPromotedNotifications,
        )

    /**
     * This channel id must stay equal to the one ensureChannel creates and blockingSetting
     * inspects, or cards would land on a channel that is never checked.
     */
    fun builder(): NotificationCompat.Builder = NotificationCompat.Builder(appContext, "live_activity")

    /** Opens the app with the card's details as extras. */
    fun tapIntent(details: CardTapDetails, requestCode: Int): PendingIntent {
        // Counts and the share time are passed through toString, so the receiver reads every extra
        // here as a string.
        val intent = Intent(appContext, MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("type", "live_activity")
            .putExtra("target", details.target)
            .putExtra("share_timestamp", details.sharedAt.toString())
            .putExtra("live_activity_element", details.element)
            .putExtra("live_activity_card_state", details.cardState)
            .putExtra("live_activity_view_count", details.viewCount.toString())
            .putExtra("live_activity_message_count", details.messageCount.toString())
            .putExtra("live_activity_presentation", details.presentation.analyticsValue)
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same request code and equal
        // intent keeps its identity but takes these new extras. The false argument asks for an
        // immutable PendingIntent.
        return PendingIntentCompat.getActivity(
            appContext, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT, false,
        )!!
    }

    /** Fires when the user swipes the card away. */
    fun removedIntent(action: String, activityId: String, requestCode: Int): PendingIntent {
        // Putting activityId in the data URI makes intents for different activities unequal under
        // Intent.filterEquals, so their broadcasts stay separate even if they share a request
        // code.
        val intent = LiveActivityCardReceiver.intent(appContext, action)
            .setData(Uri.fromParts("ngl-live-activity", activityId, null))
            .putExtra("activity_id", activityId)
        return PendingIntentCompat.getBroadcast(
            appContext, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT, false,
        )!!
    }

    @SuppressLint("MissingPermission")
    fun post(tag: String, id: Int, channelName: String, notification: Notification): Boolean {
        // Nothing is created or notified when blocked, and the false return tells the caller no
        // card went up.
        if (!canPost()) {
            Log.i("LiveActivity", "Notifications or the live_activity channel are off, skipping the card")
            return false
        }
        // On a first post the channel is still missing, which blockingSetting does not treat as
        // blocking, so it is created here right before notify.
        ensureChannel(channelName)
        notificationManager.notify(tag, id, notification)
        return true
    }

    fun cancel(tag: String, id: Int) = notificationManager.cancel(tag, id)

    fun canPost(): Boolean = blockingSetting() == null

    /** The specific setting that stops the card, or null when it can post. */
    fun blockingSetting(): CardBlockingSetting? {
        // Below API 33 the permission is granted at install, so only the app-wide notification
        // switch can block.
        val permissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!permissionGranted || !notificationManager.areNotificationsEnabled()) {
            return CardBlockingSetting.NOTIFICATIONS
        }
        // A null channel means it does not exist yet and is not a block; only a channel the user
        // set to IMPORTANCE_NONE stops the card.
        val channel = appContext.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel("live_activity")
        if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
            return CardBlockingSetting.LIVE_ACTIVITY_CHANNEL
        }
        return null
    }

    /** Always false below API 36. */
    internal fun canPostPromotedNotifications(): Boolean {
        // The version check keeps canPostPromotedNotifications from being asked on platforms that
        // lack it (36 is Build.VERSION_CODES.BAKLAVA, newer than the SDK this compiles against).
        if (Build.VERSION.SDK_INT < 36) return false
        return notificationManager.canPostPromotedNotifications()
    }

    private fun ensureChannel(channelName: String) {
        // IMPORTANCE_HIGH lets cards peek on screen, and badges are turned off for these cards.
        val channel = NotificationChannel("live_activity", channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.setShowBadge(false)
        appContext.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    /**
     * TAP_EXTRAS must list the same keys that tapIntent puts, apart from type and target.
     */
    companion object {
        /** The extras [tapIntent] adds besides type and target. */
        val TAP_EXTRAS = listOf(
            "share_timestamp",
            "live_activity_element",
            "live_activity_card_state",
            "live_activity_view_count",
            "live_activity_message_count",
            "live_activity_presentation",
        )

        /** Silent, alert-once notifications unless [alert] is ALERT. */
        fun applyAlertMode(builder: NotificationCompat.Builder, alert: AlertMode) {
            // For ALERT both calls get false, so every update may sound; for any other mode both
            // get true, so the card stays silent.
            builder.setSilent(alert != AlertMode.ALERT)
                .setOnlyAlertOnce(alert != AlertMode.ALERT)
        }
    }
}
