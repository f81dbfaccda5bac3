/*
 * Stand-in for the Superwall Android SDK (com.superwall.sdk, not served by the registries here):
 * only the members the app calls. configure() plays the part of the JS side configuring the SDK;
 * until then it reports itself uninitialized. User attributes are kept and logged.
 */
package com.superwall.sdk

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Superwall private constructor() {
  private val attributes = mutableMapOf<String, Any?>()

  /** The user attributes set so far. */
  val userAttributes: Map<String, Any?>
    @Synchronized get() = attributes.toMap()

  @Synchronized
  internal fun mergeUserAttributes(values: Map<String, Any?>) {
    attributes.putAll(values)
    Log.i("Superwall", "setUserAttributes $values")
  }

  companion object {
    private val configured = MutableStateFlow(false)

    /** Emits true once the SDK is configured. */
    val hasInitialized: StateFlow<Boolean> = configured

    val initialized: Boolean
      get() = configured.value

    val instance: Superwall = Superwall()

    fun configure(apiKey: String) {
      Log.i("Superwall", "configured with key of ${apiKey.length} characters")
      configured.value = true
    }
  }
}
