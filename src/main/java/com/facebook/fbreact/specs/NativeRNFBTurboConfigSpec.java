/*
 * Declares the native side of the NativeRNFBTurboConfig React Native module as an abstract class;
 * subclasses implement each bridge method and supply the exported constants. Every method takes
 * appName first and returns void. All but onConfigUpdated and removeConfigUpdateRegistration
 * report back through their Promise argument. getConstants is final, so constants only come
 * through getTypedExportedConstants, and in debug or internal builds they are checked against a
 * fixed key set before reaching JavaScript.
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

public abstract class NativeRNFBTurboConfigSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeRNFBTurboConfig";

  public NativeRNFBTurboConfigSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Must return exactly the five keys checked in getConstants; an extra or missing key throws in
   * debug and internal builds.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @ReactMethod
  @DoNotStrip
  public abstract void activate(
    String appName,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void ensureInitialized(
    String appName,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void fetch(
    String appName,
    double minimumFetchIntervalInSeconds,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void fetchAndActivate(
    String appName,
    Promise promiseArg
  );

  /**
   * This method takes no Promise, so JavaScript gets no result or error back from the call.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void onConfigUpdated(
    String appName
  );

  @ReactMethod
  @DoNotStrip
  public abstract void removeConfigUpdateRegistration(
    String appName
  );

  @ReactMethod
  @DoNotStrip
  public abstract void reset(
    String appName,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setConfigSettings(
    String appName,
    ReadableMap settings,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setCustomSignals(
    String appName,
    ReadableMap customSignals,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setDefaults(
    String appName,
    ReadableMap defaults,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setDefaultsFromResource(
    String appName,
    String resourceName,
    Promise promiseArg
  );

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    // Release builds skip both checks and return whatever map the subclass built.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // Soft-Validate that Native and JS Flow agree.
      final HashSet<String> nativeConstants = new HashSet<>(Arrays.asList(new String[] {
        "fetchTimeout",
        "lastFetchStatus",
        "lastFetchTime",
        "minimumFetchInterval",
        "values" ,
      }));
      final HashSet<String> jsConstants = new HashSet<>();
      // Holds the returned keys minus every declared key. jsConstants is empty here, so any key
      // outside the five native names counts as undeclared; an extra key foo, for example, throws
      // with [foo].
      final Set<String> undeclaredConstants = new HashSet<>(constants.keySet());
      undeclaredConstants.removeAll(nativeConstants);
      undeclaredConstants.removeAll(jsConstants);
      if (!undeclaredConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", undeclaredConstants));
      }
      // Holds the required keys the subclass did not return; leaving out values, say, throws with
      // [values]. Together the two checks require the key set to equal the five names.
      final Set<String> unfilledConstants = new HashSet<>(nativeConstants);
      unfilledConstants.removeAll(constants.keySet());
      if (!unfilledConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", unfilledConstants));
      }
    }
    return constants;
  }
}
