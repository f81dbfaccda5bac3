/*
 * Declares the native side of the NativeRNFBTurboStorage React Native module as an abstract class;
 * subclasses implement each bridge method and supply the exported constants. Every method takes
 * appName first. Most methods report back through a Promise. useEmulator returns nothing, and
 * setTaskStatus is synchronous and returns a boolean directly. JavaScript numbers such as taskId,
 * time and port arrive as double. getConstants is final and, in debug or internal builds, requires
 * exactly three retry-time keys.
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

public abstract class NativeRNFBTurboStorageSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeRNFBTurboStorage";

  public NativeRNFBTurboStorageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Must return exactly the three retry-time keys; each one has a setter of the same name among
   * the methods below.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @ReactMethod
  @DoNotStrip
  public abstract void deleteObject(
    String appName,
    String tag,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getDownloadURL(
    String appName,
    String artifactId,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void getMetadata(
    String appName,
    String artifactId,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void list(
    String appName,
    String artifactId,
    ReadableMap options,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void listAll(
    String appName,
    String artifactId,
    Promise promiseArg
  );

  /**
   * taskId arrives as a double and is the same kind of argument that setTaskStatus and writeToFile
   * take.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void putFile(
    String appName,
    String tag,
    String filePath,
    ReadableMap metadata,
    double taskId,
    Promise promiseArg
  );

  /**
   * Takes the same arguments as putFile, except that two strings replace the file path.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void putString(
    String appName,
    String tag,
    String string,
    String string2,
    ReadableMap metadata,
    double taskId,
    Promise promiseArg
  );

  /**
   * time arrives as a JavaScript number, so as a double.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void setMaxDownloadRetryTime(
    String appName,
    double time,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setMaxOperationRetryTime(
    String appName,
    double time,
    Promise promiseArg
  );

  @ReactMethod
  @DoNotStrip
  public abstract void setMaxUploadRetryTime(
    String appName,
    double time,
    Promise promiseArg
  );

  /**
   * Because the method is blocking and synchronous, the JavaScript caller waits for the boolean
   * instead of a Promise. Any time spent here delays that caller.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean setTaskStatus(
    String appName,
    double taskId,
    double status
  );

  @ReactMethod
  @DoNotStrip
  public abstract void updateMetadata(
    String appName,
    String tag,
    ReadableMap metadata,
    Promise promiseArg
  );

  /**
   * Takes no Promise, so nothing is reported back to JavaScript from this call.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void useEmulator(
    String appName,
    String host,
    double port,
    String origin
  );

  @ReactMethod
  @DoNotStrip
  public abstract void writeToFile(
    String appName,
    String tag,
    String filePath,
    double taskId,
    Promise promiseArg
  );

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // Soft-Validate that Native and JS Flow agree.
      final HashSet<String> nativeConstants = new HashSet<>(Arrays.asList(new String[] {
        "maxDownloadRetryTime",
        "maxOperationRetryTime",
        "maxUploadRetryTime" ,
      }));
      // This set is empty, so only the three retry keys are allowed.
      final HashSet<String> jsConstants = new HashSet<>();
      final Set<String> undeclaredConstants = new HashSet<>(constants.keySet());
      undeclaredConstants.removeAll(nativeConstants);
      undeclaredConstants.removeAll(jsConstants);
      if (!undeclaredConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", undeclaredConstants));
      }
      // A map that lacks maxUploadRetryTime, for example, throws with [maxUploadRetryTime].
      final Set<String> unfilledConstants = new HashSet<>(nativeConstants);
      unfilledConstants.removeAll(constants.keySet());
      if (!unfilledConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", unfilledConstants));
      }
    }
    return constants;
  }
}
