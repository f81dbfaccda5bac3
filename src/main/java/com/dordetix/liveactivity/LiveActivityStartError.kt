/*
 * Turns any Throwable into a short error code: I/O failures give store_unavailable, bad arguments,
 * casts and React bridge key or type errors give invalid_request, security errors give
 * not_permitted, and anything else gives unexpected_error.
 */
package com.dordetix.liveactivity

import com.facebook.react.bridge.NoSuchKeyException
import com.facebook.react.bridge.UnexpectedNativeTypeException
import java.io.IOException

object LiveActivityStartError {
    fun of(error: Throwable): String = when (error) {
        is IOException -> "store_unavailable"
        is IllegalArgumentException,
        is ClassCastException,
        is NoSuchKeyException,
        is UnexpectedNativeTypeException -> "invalid_request"
        is SecurityException -> "not_permitted"
        else -> "unexpected_error"
    }
}
