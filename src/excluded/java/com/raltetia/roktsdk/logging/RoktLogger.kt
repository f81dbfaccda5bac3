package com.raltetia.roktsdk.logging

import android.util.Log

/**
 * Centralized logging facade for the Rokt SDK.
 *
 * Provides configurable log levels with lazy message evaluation and optional custom handler support.
 *
 * Usage:
 * ```
 * RoktLogger.debug { "Fetching profile: $attributes" }
 * RoktLogger.info { "Identify call completed" }
 * RoktLogger.warning { "Offer not found: $id" }
 * RoktLogger.error(exception) { "Failed to fetch data" }
 * ```
 */
object RoktLogger {
    /**
     * Every facade call passes this tag, so all SDK output shares one tag.
     */
    const val TAG = "Rokt"

    /**
     * Default logging handler that routes logs to Android's Log class.
     */
    val defaultHandler: (
        level: RoktLogLevel,
        tag: String,
        message: String,
        error: Throwable?,
    ) -> Unit = { level, tag, message, error ->
        when (level) {
            RoktLogLevel.VERBOSE -> Log.v(tag, message, error)
            RoktLogLevel.DEBUG -> Log.d(tag, message, error)
            RoktLogLevel.INFO -> Log.i(tag, message, error)
            RoktLogLevel.WARNING -> Log.w(tag, message, error)
            RoktLogLevel.ERROR -> Log.e(tag, message, error)
            // The facade methods never pass NONE, but the branch keeps the when exhaustive for
            // custom callers of this handler.
            RoktLogLevel.NONE -> {
                // No logging
            }
        }
    }

    /**
     * Current logging handler. Defaults to the default handler that routes to Android's Log class,
     * or can be set to a custom handler to route to external logging libraries.
     */
    @Volatile
    var handler: (
        level: RoktLogLevel,
        tag: String,
        message: String,
        error: Throwable?,
    ) -> Unit = defaultHandler

    /**
     * Current minimum log level for filtering messages.
     * Messages below this level will be suppressed. Defaults to NONE.
     */
    @Volatile
    var logLevel: RoktLogLevel = RoktLogLevel.NONE

    /**
     * Logs a verbose-level message (detailed/development logging).
     * @see RoktLogLevel.VERBOSE
     * @param error Optional throwable to include in the log
     * @param message Lambda that produces the message (only evaluated if logging is enabled)
     */
    inline fun verbose(
        error: Throwable? = null,
        message: () -> String,
    ) {
        // A message is emitted when the current level's priority is at or below the message's own.
        // With INFO (2), WARNING (3) and ERROR (4) pass but DEBUG (1) is skipped. NONE (5) exceeds
        // every message level, so nothing logs.
        if (logLevel.priority <= RoktLogLevel.VERBOSE.priority) {
            // message() runs only inside this branch, so filtered calls never build their string.
            // An exception from the lambda or the handler reaches the caller.
            handler(RoktLogLevel.VERBOSE, TAG, message(), error)
        }
    }

    /**
     * Logs a debug-level message (detailed diagnostic information).
     * @see RoktLogLevel.DEBUG
     * @param error Optional throwable to include in the log
     * @param message Lambda that produces the message (only evaluated if logging is enabled)
     */
    inline fun debug(
        error: Throwable? = null,
        message: () -> String,
    ) {
        if (logLevel.priority <= RoktLogLevel.DEBUG.priority) {
            handler(RoktLogLevel.DEBUG, TAG, message(), error)
        }
    }

    /**
     * Logs an info-level message (business events like identify, purchases, flow state transitions).
     * @see RoktLogLevel.INFO
     * @param error Optional throwable to include in the log
     * @param message Lambda that produces the message (only evaluated if logging is enabled)
     */
    inline fun info(
        error: Throwable? = null,
        message: () -> String,
    ) {
        if (logLevel.priority <= RoktLogLevel.INFO.priority) {
            handler(RoktLogLevel.INFO, TAG, message(), error)
        }
    }

    /**
     * Logs a warning-level message (unexpected situations that don't prevent operation).
     * @see RoktLogLevel.WARNING
     * @param error Optional throwable to include in the log
     * @param message Lambda that produces the message (only evaluated if logging is enabled)
     */
    inline fun warning(
        error: Throwable? = null,
        message: () -> String,
    ) {
        if (logLevel.priority <= RoktLogLevel.WARNING.priority) {
            handler(RoktLogLevel.WARNING, TAG, message(), error)
        }
    }

    /**
     * Logs an error-level message (unexpected exceptions, failed operations).
     * @see RoktLogLevel.ERROR
     * @param error Optional throwable to include in the log
     * @param message Lambda that produces the message (only evaluated if logging is enabled)
     */
    inline fun error(
        error: Throwable? = null,
        message: () -> String,
    ) {
        // Only NONE suppresses error logs, because ERROR (4) is the highest message priority.
        if (logLevel.priority <= RoktLogLevel.ERROR.priority) {
            handler(RoktLogLevel.ERROR, TAG, message(), error)
        }
    }
}
