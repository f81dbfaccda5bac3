/*
 * Opens a URL in a Custom Tab and reports back through callbacks carried in the input rather than
 * through the returned value.
 */
package com.raltetia.core.compose

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent

internal class InternalActivityResultContract : ActivityResultContract<InternalUrlV2, Boolean>() {
    /**
     * Keeps the last launched input so that parseResult, which receives no input, can call its
     * onClose.
     */
    private var input: InternalUrlV2? = null

    /**
     * Create an intent that opens the given URL in a Custom Tab.
     */
    override fun createIntent(context: Context, input: InternalUrlV2): Intent {
        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().build()
        try {
            this.input = input
            val intent = customTabsIntent.intent
            intent.data = Uri.parse(input.url)
            return intent
        } catch (e: Exception) {
            // On failure the error goes to onError, and the Custom Tab intent is still returned so
            // the launch goes ahead.
            input.onError(e)
        }
        return customTabsIntent.intent
    }

    /**
     * Return true when the activity has finished.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        input?.onClose?.invoke()
        // This is true for every resultCode and intent, so the value carries no success
        // information.
        return true
    }
}
