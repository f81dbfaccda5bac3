/*
 * Declares the native side of the NativeRNFBTurboFunctions React Native module as an abstract
 * class that declares no constants and does not override getConstants. httpsCallable and
 * httpsCallableFromUrl answer through a Promise. The two stream variants take a listenerId instead
 * and return nothing directly, and removeFunctionsStreaming takes an event name and a listenerId.
 */
package com.facebook.fbreact.specs;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeRNFBTurboFunctionsSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeRNFBTurboFunctions";

  public NativeRNFBTurboFunctionsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Identifies the function by name; httpsCallableFromUrl takes a url in its place, and its other
   * arguments are the same.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void httpsCallable(
    String appName,
    String region,
    String name,
    double timeout,
    String origin,
    ReadableMap options,
    ReadableMap data,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void httpsCallableFromUrl(
    String appName,
    String region,
    String url,
    double timeout,
    String origin,
    ReadableMap options,
    ReadableMap data,
    Promise promiseArg
  );

  /**
   * timeout and listenerId arrive as double because JavaScript numbers are doubles, so
   * implementations convert them where a whole value is needed.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void httpsCallableStream(
    String appName,
    String region,
    String name,
    double timeout,
    String origin,
    ReadableMap options,
    ReadableMap data,
    double listenerId
  );

  @ReactMethod
  @DoNotStrip
  public abstract void httpsCallableStreamFromUrl(
    String appName,
    String region,
    String url,
    double timeout,
    String origin,
    ReadableMap options,
    ReadableMap data,
    double listenerId
  );

  @ReactMethod
  @DoNotStrip
  public abstract void removeFunctionsStreaming(
    String appName,
    String eventName,
    double listenerId
  );
}
