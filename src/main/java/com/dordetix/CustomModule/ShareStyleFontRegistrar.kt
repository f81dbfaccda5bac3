package com.dordetix.CustomModule

import android.graphics.Typeface

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.common.assets.ReactFontManager

import java.util.Collections

/**
 * Registers share-style fonts with React Native's font manager under a
 * namespaced family key and keeps the loaded typefaces for lookup.
 */
object ShareStyleFontRegistrar {

    // Share-style family keys must carry this prefix.
    private const val FAMILY_KEY_PREFIX = "sharestyle__"

    // Values the register promise resolves with.
    const val STATUS_REGISTERED = "registered"
    const val STATUS_NOT_A_FONT = "not-a-font"

    /**
     * Synchronized because writes happen on the UI thread while typefaceFor may be called from
     * other threads.
     */
    private val registered: MutableMap<String, Typeface> =
        Collections.synchronizedMap(mutableMapOf())

    fun typefaceFor(familyKey: String): Typeface? = registered[familyKey]

    fun register(path: String, familyKey: String, promise: Promise) {
        // Keys outside the prefix are rejected so this path cannot replace font families
        // registered elsewhere in ReactFontManager.
        if (!familyKey.startsWith(FAMILY_KEY_PREFIX)) {
            promise.reject("refused-family",
                "share-style fonts register under $FAMILY_KEY_PREFIX, not '$familyKey'")
            return
        }
        val typeface = loadTypefaceOrNull(path)
        if (typeface == null) {
            // An unloadable file resolves rather than rejects, letting the caller tell "not a
            // font" apart from a refused key.
            promise.resolve(STATUS_NOT_A_FONT)
            return
        }
        // Font registration and the promise resolution run on the UI thread.
        UiThreadUtil.runOnUiThread {
            ReactFontManager.getInstance().addCustomFont(familyKey, typeface)
            // The promise resolves only after the font is both added and recorded, so typefaceFor
            // finds it once "registered" is seen. Re-registering a key overwrites it.
            registered[familyKey] = typeface
            promise.resolve(STATUS_REGISTERED)
        }
    }
}
