package com.dordetix.CustomModule

import android.content.Intent

/**
 * Launch-arg capture limited to `override.*` / `debug.*` intent extras.
 *
 * Capture is disabled: [get] always returns an empty map and [capture] does
 * nothing.
 */
object DebugLaunchArgs {

    /** Allowed key prefixes; anything else is ignored. */
    private val KEY_PREFIXES: List<String> = listOf("override.", "debug.")

    /** Captured extras; never written while capture is disabled. */
    @Volatile private var captured: Map<String, String> = emptyMap()

    /** Always empty; launch-arg capture is disabled. */
    fun get(): Map<String, String> {
        // Returns empty even if captured holds entries.
        return emptyMap()
    }

    /** No-op; launch-arg capture is disabled. */
    fun capture(intent: Intent?) {
    }

    private fun readMatchingExtras(intent: Intent?): Map<String, String> {
        // A null intent or an intent without extras gives an empty map. Only keys starting with an
        // allowed prefix are kept, and null values are dropped.
        val extras = intent?.extras ?: return emptyMap()
        return extras.keySet()
            .filter { key ->
                KEY_PREFIXES.any { key.startsWith(it) }
            }
            .mapNotNull { key ->
                // Stringify typed extras so the result is uniformly String-valued.
                extras.get(key)?.let { key to it.toString() }
            }
            .toMap()
    }
}
