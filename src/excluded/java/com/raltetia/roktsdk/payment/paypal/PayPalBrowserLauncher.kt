package com.raltetia.roktsdk.payment.paypal

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Opens a PayPal approval URL in a browser surface and reports when the user comes back
 * through the `onDismissed` callback.
 */
public fun interface PayPalBrowserLauncher {

  /**
   * Open the approval URL.
   *
   * @param activity The host activity.
   * @param approvalUrl The PayPal approval URL.
   * @param onDismissed Invoked when the browser surface is left; the default launcher treats the
   *   next host lifecycle resume after a pause as the dismissal signal.
   */
  public fun launch(activity: ComponentActivity, approvalUrl: String, onDismissed: () -> Unit)

  public companion object {
    /**
     * Default launcher using `androidx.browser.customtabs.CustomTabsIntent`, detecting dismissal
     * through the host activity's lifecycle.
     */
    public val DEFAULT: PayPalBrowserLauncher =
      PayPalBrowserLauncher { activity, approvalUrl, onDismissed ->
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(activity, Uri.parse(approvalUrl))
        // Observe lifecycle for the resume-after-pause signal that indicates a dismissal.
        activity.lifecycle.addObserver(
          object : DefaultLifecycleObserver {
            // Starts false because addObserver replays the host's current state, so a resumed
            // activity gets onResume at once, and that must not count as a dismissal.
            private var paused: Boolean = false

            override fun onPause(owner: LifecycleOwner) {
              // Any pause sets this, not only one caused by the custom tab.
              paused = true
            }

            override fun onResume(owner: LifecycleOwner) {
              if (paused) {
                // Removed before the callback so onDismissed fires at most once per launch, and
                // later pause and resume cycles are ignored.
                owner.lifecycle.removeObserver(this)
                onDismissed()
              }
            }
          },
        )
      }
  }
}
