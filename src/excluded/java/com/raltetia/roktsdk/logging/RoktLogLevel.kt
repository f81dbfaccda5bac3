package com.raltetia.roktsdk.logging

import com.raltetia.roktux.logging.RoktUXLogLevel

// Priority values: Lower values = more verbose logging
@Suppress("ktlint:standard:enum-entry-name-case")
enum class RoktLogLevel(@PublishedApi internal val priority: Int) {
    /**
     * Detailed debugging information.
     * Use for: Very detailed logs like variable values, method entry/exit.
     */
    VERBOSE(priority = 0),

    /**
     * General debugging information.
     * Use for: Detailed logs that are useful during development, like state changes, configuration details.
     */
    DEBUG(priority = 1),

    /**
     * Important business events.
     * Use for: Expected events like offer views, purchases, identify calls, EDS state transitions.
     */
    INFO(priority = 2),

    /**
     * Unexpected situations that don't prevent operation.
     * Use for: Retryable failures, malformed data that was recovered, deprecated API usage.
     */
    WARNING(priority = 3),

    /**
     * Errors requiring attention.
     * Use for: Unexpected exceptions, failed API calls after retries, data corruption.
     */
    ERROR(priority = 4),

    /**
     * Disables all logging (default).
     * Suppresses all log messages.
     */
    NONE(priority = 5);

    /**
     * Converts to the corresponding RoktUXLogLevel for UX layer logging.
     */
    internal fun toUXLogLevel(): RoktUXLogLevel = when (this) {
        // Exhaustive when with no else branch, so a new RoktLogLevel entry will not compile until
        // it is given a UX mapping.
        VERBOSE -> RoktUXLogLevel.VERBOSE
        DEBUG -> RoktUXLogLevel.DEBUG
        INFO -> RoktUXLogLevel.INFO
        WARNING -> RoktUXLogLevel.WARNING
        ERROR -> RoktUXLogLevel.ERROR

        // "None" level maps to "None" in UX logging (disables UX logging)
        NONE -> RoktUXLogLevel.NONE
    }

    /**
     * Any priority outside 0-5 falls back to NONE and disables logging: fromPriority(2) gives
     * INFO, fromPriority(9) or fromPriority(-1) gives NONE.
     */
    companion object {
        /**
         * Creates a RoktLogLevel from an integer priority value.
         *
         * @param priority The integer priority value (0-5)
         * @return The matching RoktLogLevel, or NONE if not found
         */
        fun fromPriority(priority: Int): RoktLogLevel = values().find { it.priority == priority } ?: NONE
    }
}
