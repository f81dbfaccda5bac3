/*
 * The "NotificationsManager" module behind NativeNotificationsManagerSpec (the spec that carries
 * the @ReactMethod declarations React Native reads). Launch attribution
 * comes from LaunchSourceTracker and SuperwallLaunchAttributes, the live-activity methods go
 * through EngagementSessionBridge (failures reject with a LiveActivityStartError code), and debug
 * messages take the push path through LiveActivityMessageHandler. The companion holds what the
 * activity and the push service call without a module instance: the notification-press event and
 * the conversation notification.
 */
package com.dordetix.NotificationsManager

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import com.dordetix.MainActivity
import com.dordetix.NativeNotificationsManagerSpec
import com.dordetix.R
import com.dordetix.launch.LaunchSourceTracker
import com.dordetix.launch.SuperwallLaunchAttributes
import com.dordetix.liveactivity.EngagementSessionBridge
import com.dordetix.liveactivity.LiveActivityMessageHandler
import com.dordetix.liveactivity.LiveActivityPoster
import com.dordetix.liveactivity.LiveActivityStartError
import com.dordetix.messaging.NglFirebaseMessagingService
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

class NotificationsManager(reactContext: ReactApplicationContext) : NativeNotificationsManagerSpec(reactContext) {
    private val bridge by lazy { EngagementSessionBridge(reactApplicationContext) }

    init {
        current = reactContext
    }

    override fun invalidate() {
        if (current === reactApplicationContext) current = null
        super.invalidate()
    }

    override fun markPushLaunch(type: String?): WritableMap =
        snapshotMap(LaunchSourceTracker.markPushLaunch(requireNotNull(type) { "type is required" }))

    override fun pushLaunchAttributes() {
        SuperwallLaunchAttributes.push()
    }

    override fun getLaunchSource(): WritableMap = snapshotMap(LaunchSourceTracker.snapshot())

    /** The extras of the notification that opened the activity, or null when no notification did. */
    override fun getNotificationOpenedData(promise: Promise) {
        val extras = currentActivity?.intent?.extras
        if (extras?.getString("type") == null) {
            promise.resolve(null)
            return
        }
        val data = Arguments.createMap()
        for (key in OPENED_EXTRAS + LiveActivityPoster.TAP_EXTRAS) {
            extras.getString(key)?.let { data.putString(key, it) }
        }
        promise.resolve(data)
    }

    /** Resolves the presentation used, or null when a reshare card could not start. */
    override fun startLiveActivity(session: ReadableMap, promise: Promise) = settle(promise) {
        val presentation = if (EngagementSessionBridge.isReshareStart(session)) {
            bridge.startReshare(EngagementSessionBridge.reshareSharedAtFromJs(session))
        } else {
            bridge.start(EngagementSessionBridge.sessionFromJs(session))
        }
        presentation?.analyticsValue
    }

    override fun getLiveActivitySession(promise: Promise) = settle(promise) { bridge.sessionJson() }

    override fun takeLiveActivityState(promise: Promise) = settle(promise) { bridge.takeStateJson() }

    override fun finishLiveActivity(activityId: String?, reason: String?, promise: Promise) = settle(promise) {
        bridge.finish(requireNotNull(activityId) { "activityId is required" }, requireNotNull(reason) { "reason is required" })
        null
    }

    override fun clearLiveActivity(promise: Promise) = settle(promise) {
        bridge.clear()
        null
    }

    override fun getLiveActivityBlockingSetting(promise: Promise) = settle(promise) { bridge.cardBlockingSetting() }

    /** Hands the map to the push path as if it had arrived as live_activity push data. */
    override fun sendLiveActivityDebugMessage(data: ReadableMap, promise: Promise) = settle(promise) {
        LiveActivityMessageHandler.handle(reactApplicationContext, stringMap(data))
        null
    }

    override fun showConversationNotification(title: String?, body: String?, notificationType: String?, params: ReadableMap) {
        NglFirebaseMessagingService.ensureChannels(reactApplicationContext)
        showConversationNotification(reactApplicationContext, title, body, notificationType, stringMap(params))
    }

    /** Resolves what [work] returns, or rejects with the LiveActivityStartError code of its failure. */
    private inline fun settle(promise: Promise, work: () -> Any?) {
        try {
            promise.resolve(work())
        } catch (error: Exception) {
            promise.reject(LiveActivityStartError.of(error), error.message, error)
        }
    }

    companion object {
        /** The device event JS hears when a notification is pressed while the app runs. */
        const val EVENT_NOTIFICATION_OPENED = "NotificationOpened"

        /** Extras a notification tap carries besides LiveActivityPoster.TAP_EXTRAS. */
        private val OPENED_EXTRAS = listOf("type", "target", "action", "questionId")

        @Volatile
        private var current: ReactApplicationContext? = null

        @JvmStatic
        fun sendEventMessageToJS(params: WritableMap) {
            // Dropped while no React instance is active; the press is still on the activity's intent.
            val context = current?.takeIf { it.hasActiveReactInstance() } ?: return
            context.emitDeviceEvent(EVENT_NOTIFICATION_OPENED, params)
        }

        /**
         * Posts a conversation notification on the channel of its type ("reengagement", else
         * "messages"). A tap opens MainActivity with the type and params as extras.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun showConversationNotification(
            context: Context,
            title: String?,
            body: String?,
            notificationType: String?,
            params: Map<String, String>,
        ) {
            val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
            val intent = Intent(context, MainActivity::class.java)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("type", notificationType)
            params.forEach { (key, value) -> intent.putExtra(key, value) }
            val channel = if (notificationType == "reengagement") "reengagement" else "messages"
            val notification = NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.pfp_ngl))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(
                    PendingIntentCompat.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT, false),
                )
                .build()
            NotificationManagerCompat.from(context).notify(id, notification)
        }

        private fun snapshotMap(snapshot: LaunchSourceTracker.Snapshot): WritableMap =
            Arguments.createMap().apply {
                putString("launchSource", snapshot.launchSource)
                putString("launchPushType", snapshot.launchPushType)
                putString("appState", snapshot.appState)
            }

        /** Push data is all strings; other JS values are passed on in their string form. */
        private fun stringMap(map: ReadableMap): Map<String, String> =
            map.toHashMap().mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toMap()
    }
}
