/*
 * Pushes the launch source and launch push type onto Superwall user attributes: once, forced,
 * after Superwall reports it has initialized, and again on each later push call whose pair differs
 * from the last one sent.
 */
package com.dordetix.launch

import android.util.Log
import com.superwall.sdk.Superwall
import com.superwall.sdk.identity.setUserAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

// Mirrors LaunchSourceTracker.snapshot() onto Superwall user attributes so paywall targeting
// can segment on launch_source / launch_push_type. Unchanged values are not pushed again
// unless forced.
object SuperwallLaunchAttributes {
  /**
   * Null at start, so the first push always sends, even when both values are null.
   */
  @Volatile private var lastPushed: Pair<String?, String?>? = null

  // Waits for Superwall to finish configuring, then pushes the current values.
  fun pushOnConfigure() {
    CoroutineScope(Dispatchers.Default).launch {
      withContext(Dispatchers.Unconfined) {
        Superwall.hasInitialized.first { it }
        push(force = true)
      }
    }
  }

  @Synchronized
  fun push(force: Boolean = false) {
    // Calls made before configuration send nothing and leave lastPushed untouched.
    if (!Superwall.initialized) return
    val snapshot = LaunchSourceTracker.snapshot()
    val current = snapshot.launchSource to snapshot.launchPushType
    if (!force && current == lastPushed) return
    try {
      val attributes = mapOf(
        "launch_source" to current.first,
        "launch_push_type" to current.second,
      )
      Superwall.instance.setUserAttributes(attributes)
      // Recorded only after setUserAttributes returns, so a thrown failure keeps the old pair and
      // the next call retries.
      lastPushed = current
    } catch (t: Throwable) {
      // Non-fatal.
      Log.w("LaunchSource", "Superwall setUserAttributes failed", t)
    }
  }
}
