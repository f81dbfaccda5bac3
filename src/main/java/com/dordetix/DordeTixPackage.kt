/*
 * Registers the app's own native modules with React Native; MainApplication lists it among the
 * host's packages.
 */
package com.dordetix

import com.dordetix.CustomModule.CustomModule
import com.dordetix.NotificationsManager.NotificationsManager
import com.dordetix.installedapps.InstalledAppsModule
import com.dordetix.recovery.RecoveryStoreModule
import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Builds a module only for the four names listed below and returns null for any other name. A new
 * instance is made on each call, around the context React Native passes in.
 */
class DordeTixPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    when (name) {
      CUSTOM_MODULE -> CustomModule(reactContext)
      NativeNotificationsManagerSpec.NAME -> NotificationsManager(reactContext)
      InstalledAppsModule.NAME -> InstalledAppsModule(reactContext)
      RecoveryStoreModule.NAME -> RecoveryStoreModule(reactContext)
      else -> null
    }

  /**
   * Lists the same four names that getModule answers, each used as its own class name and given
   * identical flags. A name added to one list must also be added to the other.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    listOf(CUSTOM_MODULE, NativeNotificationsManagerSpec.NAME, InstalledAppsModule.NAME, RecoveryStoreModule.NAME)
      .associateWith { name -> ReactModuleInfo(name, name, false, false, false, true) }
  }

  private companion object {
    const val CUSTOM_MODULE = "CustomModule"
  }
}
