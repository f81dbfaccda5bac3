/*
 * Sets up the app's single React Native activity and feeds launch attribution. onCreate takes a
 * sign-in link off the launch intent before super.onCreate. It then records the launch or restore
 * with LaunchSourceTracker and pushes Superwall attributes for non-cold launches. On a fresh
 * launch it puts the link back and emits it to JS as a "url" event. onNewIntent repeats the
 * attribution for warm intents and forwards notification presses. pushTypeOf reads the referrer
 * from the activity's current intent, so it must run before setIntent replaces that intent.
 */
package com.dordetix

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.view.WindowCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.dordetix.CustomModule.DebugLaunchArgs
import com.dordetix.NotificationsManager.NotificationsManager
import com.dordetix.launch.LaunchSourceTracker
import com.dordetix.launch.SuperwallLaunchAttributes
import com.swmansion.rnscreens.fragment.restoration.RNScreensFragmentFactory
import com.zoontek.rnbootsplash.RNBootSplash
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
      // Set before super.onCreate because fragments restored from saved state are instantiated
      // there through the factory.
      supportFragmentManager.fragmentFactory = RNScreensFragmentFactory()
      // Lets the content draw behind the system bars, leaving insets for the views to handle.
      WindowCompat.setDecorFitsSystemWindows(window, false)

      // Take a sign-in link off the launch intent while the activity is created;
      // it is put back further down on a fresh launch.
      val launchIntent: android.content.Intent? = intent
      val dynamicLink: android.net.Uri? = launchIntent?.data
      // Only a link matching isSignInLink is held back; any other data URI stays on the intent.
      val preservedSignInUri: android.net.Uri? =
        dynamicLink?.takeIf { isSignInLink(it) }
      if (preservedSignInUri != null) {
        // Cleared before super.onCreate so that code reading the intent during creation finds no
        // data.
        intent.data = null
      }

      val sdkInt = android.os.Build.VERSION.SDK_INT
      if (sdkInt == android.os.Build.VERSION_CODES.S || sdkInt == android.os.Build.VERSION_CODES.S_V2) {
          // Saved state is not restored on Android 12 / 12L.
          super.onCreate(null)
      } else {
          super.onCreate(savedInstanceState)
      }

      RNBootSplash.init(this, R.style.BootTheme) // ⬅️ initialize the splash screen

      // LAUNCH: classify this activity creation for launch attribution. A non-null
      // savedInstanceState means the system is recreating the activity; launches from history
      // count as organic.
      val launchedFromHistory = (intent.flags and android.content.Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
      if (savedInstanceState != null) {
        // recordRestore changes state only if no launch was recorded since process start, so a
        // restore after a normal launch keeps its attribution.
        LaunchSourceTracker.recordRestore()
      } else {
        // History launches pass null, which the tracker records as organic; otherwise the extras
        // decide, e.g. a "type" extra of "chat" yields push type "chat".
        LaunchSourceTracker.recordLaunch(if (launchedFromHistory) null else pushTypeOf(intent))
      }

      // Read after the record call above, which sets "cold" only for the first launch since
      // markProcessStart.
      if (LaunchSourceTracker.appState != "cold") {
        // A non-cold launch: push the launch attributes to Superwall now.
        SuperwallLaunchAttributes.push()
      }
      if (preservedSignInUri != null) {
        // Put the sign-in link back and forward it to JS, but only on a fresh launch, so that
        // activity recreation or a history launch does not replay it.
        val freshLaunch = savedInstanceState == null && !launchedFromHistory
        if (freshLaunch) {
          intent.data = preservedSignInUri
          // If React Native has not loaded yet, the emit is skipped and the link is available only
          // through intent.data.
          currentReactContext()
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("url", Arguments.createMap().apply {
              putString("url", preservedSignInUri.toString())
            })
        }
      }

      // Skipped on recreation, so the captured args come from the original launch intent.
      if (savedInstanceState == null) {
        // Stash the launch intent's args for JS.
        DebugLaunchArgs.capture(intent)
      }

      // Set the window background color
      window.setBackgroundDrawableResource(R.color.window_background)
    }

  override fun onNewIntent(intent: android.content.Intent) {
    super.onNewIntent(intent)
    // RESUME: warm-process intents. Superwall re-push only when the tracker reports a change.
    LaunchSourceTracker.recordNewIntent(pushTypeOf(intent))?.let { SuperwallLaunchAttributes.push() }
    // Handle push notification when app is already in foreground/backgrounded
    val navigationType = intent.getStringExtra("type")
    // Only intents with a "type" extra are treated as notification presses; other intents only
    // update attribution.
    if (navigationType != null) {
      // Keep this intent as the activity's current intent
      setIntent(intent)
      Log.i("ReactNative", "Handling notification press for type: $navigationType")

      // Notify the JS module of the notification press
      val params = Arguments.createMap()
      // The map sent is empty; the type is only logged here and kept on the activity's intent.
      NotificationsManager.sendEventMessageToJS(params)
    }
  }

  /**
   * The running React context, or null before RN loads.
   */
  private fun currentReactContext(): ReactContext? {
    // The cast assumes the Application implements ReactApplication; any other Application class
    // throws here.
    val application = application as ReactApplication
    // The new-architecture host is used when present; the legacy host is read only when
    // hasInstance reports that an instance already exists.
    application.reactHost?.let { return it.currentReactContext }
    val reactNativeHost = application.reactNativeHost
    return if (reactNativeHost.hasInstance()) reactNativeHost.reactInstanceManager.currentReactContext else null
  }

  /**
   * The push type of a launch intent, or null for an organic launch, a launch from history or
   * an intent whose extras can't be read.
   */
  private fun pushTypeOf(intent: android.content.Intent?): String? {
    if (intent == null || (intent.flags and android.content.Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return null
    return try {
      // The activity's referrer comes from its current intent; ignore it when that is another
      // intent carrying referrer extras of its own.
      val carriesExistingIntent = intent !== this.intent &&
        (this.intent.hasExtra(Intent.EXTRA_REFERRER) || this.intent.hasExtra(Intent.EXTRA_REFERRER_NAME))
      // Example: no type extra, no data, no CLEAR_TOP, and a referrer host equal to packageName
      // gives "other"; the same intent with CLEAR_TOP set gives null.
      LaunchSourceTracker.pushTypeOf(
        type = intent.getStringExtra("type"),
        extraKeys = intent.extras?.keySet() ?: emptySet(),
        fromOwnNotification = LaunchSourceTracker.isOwnNotificationTap(
          hasData = intent.data != null,
          flags = intent.flags,
          referrerHost = if (carriesExistingIntent) null else referrer?.host,
          ownPackage = packageName
        )
      )
    } catch (e: Exception) {
      // Any failure reading extras is logged and treated as an organic launch.
      Log.w("LaunchSource", "Could not read launch intent extras", e)
      null
    }
  }

  /**
   * Scheme, host and path must all match exactly, so a trailing slash on the path fails.
   */
  private fun isSignInLink(uri: android.net.Uri): Boolean {
    return uri.scheme == "https" &&
      uri.host == "app-links.example" &&
      uri.path == "/__/auth/links"
  }

  /**
   * Must match the component name registered from JavaScript.
   */
  override fun getMainComponentName(): String = "DordeTix"

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The Expo wrapper wraps the default delegate, which enables Fabric according to
    // DefaultNewArchitectureEntryPoint.fabricEnabled.
    return ReactActivityDelegateWrapper(
          this,
          true,
          DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ))
  }
}
