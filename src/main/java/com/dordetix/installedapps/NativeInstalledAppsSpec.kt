/*
 * Declares the bridge contract that InstalledAppsModule implements: getInstalledApps, exposed to
 * JavaScript by @ReactMethod, takes the package names and answers through the promise instead of
 * returning a value.
 */
package com.dordetix.installedapps

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.turbomodule.core.interfaces.TurboModule

abstract class NativeInstalledAppsSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), TurboModule {

    @ReactMethod
    abstract fun getInstalledApps(namedPackages: ReadableArray, promise: Promise)
}
