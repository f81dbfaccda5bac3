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
      final Set<String> requiredKeys = new HashSet<>(Arrays.asList("debugToolsEnabled", "isDebugBuild", "startupTraceEnabled"));
      final Set<String> knownNativeOnlyKeys = new HashSet<>();
      // These are the keys the map exports that are not among the three names; knownNativeOnlyKeys
      // is empty, so only those three names are exempt. For example, a map with the three names
      // plus "foo" throws here, listing [foo].
      final Set<String> mismatchDeclared = new HashSet<>(constants.keySet());
      mismatchDeclared.removeAll(requiredKeys);
      mismatchDeclared.removeAll(knownNativeOnlyKeys);
      if (!mismatchDeclared.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", mismatchDeclared));
      }
      // These are the names among the three that the map lacks; a map with only debugToolsEnabled
      // and isDebugBuild throws here, listing [startupTraceEnabled].
      final Set<String> mismatchNative = new HashSet<>(requiredKeys);
      mismatchNative.removeAll(constants.keySet());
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
  public abstract void createSnapchatReplyAsset(String sticker, String background, double pixelRatio, String anonymousNglFooterText, double anonymousNglFooterCenterY,@NonNull Callback callback);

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
  public abstract void addTransparentBottomPadding(String image,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void createInstaLinkStoryImageV2(String styleSpecJson, String userProfilePicBase64, String filterPicBase64, String localizedPrompt, boolean enforceTextCase, String pasteLinkTemplate, String linkBadgeText, String anonymousNglFooterText, double anonymousNglFooterCenterY, String badgeArtworkBase64, String badgePlacement, boolean hasProfilePic,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void createGameStory(String userProfilePicBase64, String filterPicBase64, String gamePrompt, String gameImageBase64, String gameTopColor, String gameBottomColor, boolean isDefaultPfp, String pasteLinkTemplate, String linkBadgeText, String anonymousNglFooterText, double anonymousNglFooterCenterY, boolean titleIsCapture, double gameTitleBoxWidth, double gameTitleBoxHeight, double gameTitleBoxCenterY,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void createReplyBackdrop(String styleSpecJson, String anonymousNglFooterText, @NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void addAnonymousNglFooter(String imageBase64, String text, double centerY, double textSize,@NonNull Callback callback);

  @ReactMethod
  @DoNotStrip
  public abstract void registerShareStyleFont(String path, String familyKey, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getCountryCode(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getDebugLaunchArgs(Promise promise);
}
