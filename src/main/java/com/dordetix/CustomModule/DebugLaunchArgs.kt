package com.dordetix.CustomModule

import android.content.Intent

/**
 * Launch-arg capture limited to `override.*` / `debug.*` intent extras.
 *
 * [capture] keeps the launch intent's matching extras and [get] hands them
 * back.
 */
object DebugLaunchArgs {

    /** Allowed key prefixes; anything else is ignored. */
    private val KEY_PREFIXES: List<String> = listOf("override.", "debug.")

    /** Extras kept by the last [capture]. */
    @Volatile private var captured: Map<String, String> = emptyMap()

    /** The extras kept by the last [capture]; empty before any. */
    fun get(): Map<String, String> {
        return captured
    }

    /** Replaces the kept extras with [intent]'s matching ones. */
    fun capture(intent: Intent?) {
        captured = readMatchingExtras(intent)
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
