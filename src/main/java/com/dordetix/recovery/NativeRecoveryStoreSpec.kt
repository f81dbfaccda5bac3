/*
 * Declares the bridge contract for writing, reading and clearing a recovery token; subclasses
 * supply the storage.
 */
package com.dordetix.recovery

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.turbomodule.core.interfaces.TurboModule

/**
 * Spec for the recovery-token TurboModule.
 */
abstract class NativeRecoveryStoreSpec(
    reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext), TurboModule {
    /**
     * Each method returns nothing directly and reports its outcome through the promise.
     */
    @ReactMethod
    abstract fun writeToken(token: String, promise: Promise)
    @ReactMethod
    abstract fun readToken(promise: Promise)
    @ReactMethod
    abstract fun clearToken(promise: Promise)
}
