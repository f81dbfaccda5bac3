/*
 * Abstract contract for the React Native module exposed to JavaScript as "CustomModule": a
 * subclass supplies the constants map and implements each @ReactMethod. getConstants is final and
 * wraps getTypedExportedConstants, adding a key check only in debug or internal builds. Methods
 * that take a Callback or Promise hand their results back asynchronously, while the rest return
 * nothing to JavaScript.
 */
package com.dordetix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class NativeCustomModuleSpec extends com.facebook.react.bridge.ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, so the module is registered and looked up under "CustomModule".
   */
  public static final String NAME = "CustomModule";

  public NativeCustomModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @NonNull String getName() {
    return NAME;
  }

  /**
   * Subclasses build the constants here, and getConstants returns this map unchanged, so in debug
   * builds it must hold exactly debugToolsEnabled, isDebugBuild and startupTraceEnabled.
   */
  protected abstract @NonNull Map<String, Object> getTypedExportedConstants();

  @Override
  @DoNotStrip
  public final @Nullable Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    // In debug and internal builds, verify the exported constants match the declared set exactly.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      Map<String, Object> checkedConstants = constants;
      final Set<String> obsoleteKeys = new HashSet<>(Arrays.asList("debugToolsEnabled", "isDebugBuild", "startupTraceEnabled"));
      final Set<String> knownNativeOnlyKeys = new HashSet<>();
      // These are the keys the map exports that are not among the three names; knownNativeOnlyKeys
      // is empty, so only those three names are exempt. For example, a map with the three names
      // plus "foo" throws here, listing [foo].
      final Set<String> mismatchDeclared = new HashSet<>(checkedConstants.keySet());
      mismatchDeclared.removeAll(obsoleteKeys);
      mismatchDeclared.removeAll(knownNativeOnlyKeys);
      if (!mismatchDeclared.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", mismatchDeclared));
      }
      // These are the names among the three that the map lacks; a map with only debugToolsEnabled
      // and isDebugBuild throws here, listing [startupTraceEnabled].
      final Set<String> mismatchNative = new HashSet<>(obsoleteKeys);
      mismatchNative.removeAll(checkedConstants.keySet());
      if (!mismatchNative.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", mismatchNative));
      }
    }

    // Release builds skip both checks and return the map as built, whatever its keys.
    return constants;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void showToast(String message);

  @ReactMethod
  @DoNotStrip
  public abstract void createSnapchatReplyAsset(String irUri, String questionText, double logoSize, String questionBoxOverlay, double pfpSize,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void setWindowBackgroundColor(String color);

  @ReactMethod
  @DoNotStrip
  public abstract void markStartup(String tag);

  @ReactMethod
  @DoNotStrip
  public abstract void dumpStartup();

  /**
   * Promise-based methods resolve or reject later, so JavaScript receives a promise rather than a
   * value.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void openEmailApp(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void addTransparentBottomPadding(String uri,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void createInstaLinkStoryImageV2(String displaySnapshotUri, String nameText, String messageText, String displaySnapshotOverlayUri, boolean useRhFont, String messagePaintColor, String namePaintColor, String fontName, double fontSize, String engineType, String imageUrl, boolean includeShadow,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void createGameStory(String gameType, String messageText, String questionText, String answerText, String rulesText, String participantNames, boolean showWatermark, String displaySnapshotOverlayUri, String imageKey, String backgroundColor, double fontSize, boolean includeShadow, double snapshotSize, double overlaySize, double cornerRadius,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void createReplyBackdrop(String irUri, String replyText, @NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void addAnonymousNglFooter(String uri, String footerText, double footerHeight, double footerVisibility,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void registerShareStyleFont(String postScriptName, String assetPath, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getCountryCode(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getDebugLaunchArgs(Promise promise);
}
