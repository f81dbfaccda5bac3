/*
 * Abstract contract for the "NotificationsManager" React Native module, with every method left for
 * a subclass to implement. Two methods are blocking synchronous calls that return a WritableMap
 * straight to the JavaScript thread. The rest are asynchronous and either answer through a Promise
 * or return nothing.
 */
package com.dordetix;

import androidx.annotation.NonNull;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeNotificationsManagerSpec extends com.facebook.react.bridge.ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NotificationsManager";

  public NativeNotificationsManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @NonNull String getName() {
    return NAME;
  }

  /**
   * isBlockingSynchronousMethod holds the JavaScript thread until this returns, and the caller
   * receives the map as a direct return value.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract WritableMap getLaunchSource();

  @ReactMethod
  @DoNotStrip
  public abstract void pushLaunchAttributes();

  /**
   * The type arrives as a string, and the result comes back
   * synchronously, as with getLaunchSource.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract WritableMap markPushLaunch(String type);

  /**
   * This is void with no Promise, so JavaScript gets no completion or error signal.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void showConversationNotification(String title, String body, String notificationType, ReadableMap params);

  @ReactMethod
  @DoNotStrip
  public abstract void sendLiveActivityDebugMessage(ReadableMap request, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void takeLiveActivityState(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getLiveActivitySession(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void finishLiveActivity(String activityId, String reason, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getLiveActivityBlockingSetting(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getNotificationOpenedData(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void startLiveActivity(ReadableMap request, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void clearLiveActivity(Promise promise);
}
