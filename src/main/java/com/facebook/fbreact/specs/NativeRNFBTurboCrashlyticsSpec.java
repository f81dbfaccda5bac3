/*
 * Declares the native side of the NativeRNFBTurboCrashlytics React Native module as an abstract
 * class; subclasses implement each bridge method and supply the exported constants. crash, log,
 * recordError and sendUnsentReports take no Promise, so JavaScript gets nothing back from them.
 * logPromise, recordErrorPromise and crashWithStackPromise take one and can report back.
 * getConstants is final and, in debug or internal builds, checks the subclass's map against three
 * required flag names.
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

public abstract class NativeRNFBTurboCrashlyticsSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeRNFBTurboCrashlytics";

  public NativeRNFBTurboCrashlyticsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Must return exactly the three flags checked in getConstants.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @ReactMethod
  @DoNotStrip
  public abstract void checkForUnsentReports(
    Promise promiseArg
  );

  /**
   * Takes no arguments and returns nothing, so JavaScript receives no result from this call.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void crash(
  );

  /**
   * The stack frames arrive as a ReadableMap, so implementations read its entries by key.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void crashWithStackPromise(
    ReadableMap stackFrames,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void deleteUnsentReports(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void didCrashOnPreviousExecution(
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void log(
    String message
  );

  /**
   * Works like log but takes a Promise, so the caller can learn when the message was handled.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void logPromise(
    String message,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void recordError(
    ReadableMap error
  );

  @ReactMethod
  @DoNotStrip
  public abstract void recordErrorPromise(
    ReadableMap error,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void sendUnsentReports(
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setAttribute(
    String key,
    String value,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setAttributes(
    ReadableMap attributes,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setCrashlyticsCollectionEnabled(
    boolean enabled,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setUserId(
    String userId,
    Promise promiseArg
  );

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // Soft-Validate that Native and JS Flow agree.
      final HashSet<String> nativeConstants = new HashSet<>(Arrays.asList(new String[] {
        "isCrashlyticsCollectionEnabled",
        "isCrashlyticsJavascriptExceptionHandlerChainingEnabled",
        "isErrorGenerationOnJSCrashEnabled" ,
      }));
      // This set is empty, so no optional keys are allowed: any returned key other than the three
      // flags fails the undeclared check.
      final HashSet<String> jsConstants = new HashSet<>();
      final Set<String> undeclaredConstants = new HashSet<>(constants.keySet());
      undeclaredConstants.removeAll(nativeConstants);
      undeclaredConstants.removeAll(jsConstants);
      if (!undeclaredConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", undeclaredConstants));
      }
      // A map that lacks isErrorGenerationOnJSCrashEnabled, for example, throws with that name.
      // Both checks run only in debug and internal builds.
      final Set<String> unfilledConstants = new HashSet<>(nativeConstants);
      unfilledConstants.removeAll(constants.keySet());
      if (!unfilledConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", unfilledConstants));
      }
    }
    return constants;
  }
}
