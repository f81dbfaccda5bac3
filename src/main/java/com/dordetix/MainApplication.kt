/*
 * The app's Application: the React Native host with the core package and the app's own, and the
 * process-start calls launch attribution needs (the cold-launch mark, the process lifecycle
 * observer, and the Superwall push once the SDK is configured).
 */
package com.dordetix

import android.app.Application
import com.dordetix.launch.LaunchSourceLifecycleObserver
import com.dordetix.launch.LaunchSourceTracker
import com.dordetix.launch.SuperwallLaunchAttributes
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader

open class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {
      override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), DordeTixPackage())

      override fun getJSMainModuleName(): String = "index"

      override fun getUseDeveloperSupport(): Boolean = false
    }

  // The bridge host above serves; there is no new-architecture host.
  override val reactHost: ReactHost? = null

  override fun onCreate() {
    super.onCreate()
    LaunchSourceTracker.markProcessStart()
    SoLoader.init(this, false)
    LaunchSourceLifecycleObserver.install()
    SuperwallLaunchAttributes.pushOnConfigure()
  }
}
