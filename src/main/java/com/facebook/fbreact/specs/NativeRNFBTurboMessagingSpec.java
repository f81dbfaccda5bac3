/*
 * Declares the native side of the NativeRNFBTurboMessaging React Native module as an abstract
 * class; subclasses implement each bridge method and supply the exported constants. Unlike the
 * other module specs, no method takes an app name. All methods but completeNotificationProcessing
 * and signalBackgroundMessageHandlerSet report back through a Promise. getConstants is final and,
 * in debug or internal builds, separates two required keys from two optional ones.
 */
package com.facebook.fbreact.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class NativeRNFBTurboMessagingSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeRNFBTurboMessaging";

  public NativeRNFBTurboMessagingSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Must return both required keys and may also return either optional key; any other key throws
   * in debug and internal builds.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  /**
   * Takes no arguments and no Promise, so JavaScript gets nothing back.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void completeNotificationProcessing(
  );

  /**
   * Takes the same senderId and scope pair as getToken.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void deleteToken(
    String senderId,
    String scope,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getAPNSToken(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getDidOpenSettingsForNotification(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getInitialNotification(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getIsHeadless(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getToken(
    String senderId,
    String scope,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void hasPermission(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void isNotificationDelegationEnabled(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void registerForRemoteNotifications(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void requestPermission(
    ReadableMap permissions,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void sendMessage(
    ReadableMap message,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setAPNSToken(
    String token,
    String type,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setAutoInitEnabled(
    boolean enabled,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setDeliveryMetricsExportToBigQuery(
    boolean enabled,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setNotificationDelegationEnabled(
    boolean enabled,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void signalBackgroundMessageHandlerSet(
  );

  @ReactMethod
  @DoNotStrip
  public abstract void subscribeToTopic(
    String topic,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void unregisterForRemoteNotifications(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void unsubscribeFromTopic(
    String topic,
    Promise promiseArg
  );

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    // Release builds return the map unchecked.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // Soft-Validate that Native and JS Flow agree.
      final HashSet<String> nativeConstants = new HashSet<>(Arrays.asList(new String[] {
        "isAutoInitEnabled",
        "isDeliveryMetricsExportToBigQueryEnabled" ,
      }));
      // JavaScript accepts these keys but does not require them. They count as declared in the
      // first check, but they are not in nativeConstants, so leaving them out still passes the
      // second check.
      final HashSet<String> jsConstants = new HashSet<>(Arrays.asList(new String[] {
        "isNotificationDelegationEnabled",
        "isRegisteredForRemoteNotifications" ,
      }));
      // A map with isAutoInitEnabled, isDeliveryMetricsExportToBigQueryEnabled and
      // isRegisteredForRemoteNotifications passes; adding foo throws with [foo].
      final Set<String> undeclaredConstants = new HashSet<>(constants.keySet());
      undeclaredConstants.removeAll(nativeConstants);
      undeclaredConstants.removeAll(jsConstants);
      if (!undeclaredConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", undeclaredConstants));
      }
      // Only the two native keys are required, so omitting isAutoInitEnabled throws with that
      // name.
      final Set<String> unfilledConstants = new HashSet<>(nativeConstants);
      unfilledConstants.removeAll(constants.keySet());
      if (!unfilledConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", unfilledConstants));
      }
    }
    return constants;
  }
}
