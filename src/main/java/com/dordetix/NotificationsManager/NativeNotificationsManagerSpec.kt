/*
 * Declares the notifications TurboModule that JavaScript calls for launch attribution, live
 * activity sessions and conversation notifications. markPushLaunch and getLaunchSource return a
 * WritableMap directly, so JS receives their result synchronously. The other query and control
 * methods answer through their Promise.
 */
package com.dordetix.NotificationsManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.turbomodule.core.interfaces.TurboModule

abstract class NativeNotificationsManagerSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), TurboModule {
    abstract fun markPushLaunch(type: String?): WritableMap
    abstract fun pushLaunchAttributes()
    abstract fun getLaunchSource(): WritableMap
    abstract fun getNotificationOpenedData(promise: Promise)
    abstract fun startLiveActivity(session: ReadableMap, promise: Promise)
    abstract fun getLiveActivitySession(promise: Promise)
    abstract fun takeLiveActivityState(promise: Promise)
    abstract fun finishLiveActivity(activityId: String?, reason: String?, promise: Promise)
    abstract fun clearLiveActivity(promise: Promise)
    abstract fun getLiveActivityBlockingSetting(promise: Promise)
    abstract fun sendLiveActivityDebugMessage(data: ReadableMap, promise: Promise)
    /**
     * No Promise and no return value, so JS gets neither a result nor an error from this call.
     */
    abstract fun showConversationNotification(title: String?, body: String?, notificationType: String?, params: ReadableMap)

}
