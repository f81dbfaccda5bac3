/*
 * Holds the launch attribution state in a singleton that MainActivity and the lifecycle observer
 * update in sequence. markProcessStart runs at process start, recordLaunch or recordRestore at
 * activity creation, processResumed and onStop on process lifecycle events, and recordNewIntent
 * for warm intents. pushTypeOf and isOwnNotificationTap are pure helpers that turn intent details
 * into a push type. Callers that need all three values together use snapshot instead of reading
 * appState alone.
 */
package com.dordetix.launch

import android.content.Intent

/**
 * Launch-source attribution: whether the app was opened from a push (`launchSource`), which push
 * type (`launchPushType`), and the app state at that moment (`appState`).
 *
 * Concurrency: every write holds the tracker lock, and [snapshot] reads all three fields under it,
 * so a snapshot is always coherent.
 */
object LaunchSourceTracker {

    data class Snapshot(
        val launchSource: String,
        val launchPushType: String?,
        val appState: String,
    )

    /**
     * Only "cold", "background" and "foreground" are ever assigned; the private setter leaves
     * changes to the tracker, and Volatile lets unlocked reads see the latest write.
     */
    @Volatile
    var appState: String = "cold"
        private set
    @Volatile
    private var launchSource: String = "organic"
    @Volatile
    private var launchPushType: String? = null

    /**
     * Set at process start and cleared by the first recorded launch; while set, a launch counts
     * as cold.
     */
    @Volatile
    private var awaitingFirstActivity: Boolean = false

    /**
     * Whether the process has resumed at least once, and whether it stopped since the last
     * resume. Together they tell a foreground re-open from an open out of the background.
     */
    @Volatile
    private var resumedOnce: Boolean = false
    @Volatile
    private var processStoppedSinceResume: Boolean = false

    /**
     * Allows lowercase letters, digits and underscores, 1 to 40 characters: "chat_reply" passes,
     * while "Chat" or a 41-character type does not.
     */
    private val PUSH_TYPE_PATTERN: Regex = Regex("^[a-z0-9_]{1,40}$")

    fun markProcessStart() {
        synchronized(this) {
            awaitingFirstActivity = true
        }
    }

    /** Records an activity launch: cold on the first one after process start, else background. */
    fun recordLaunch(pushType: String?) {
        synchronized(this) {
            // Without markProcessStart, awaitingFirstActivity stays false and even the first
            // launch is recorded as "background".
            appState = if (awaitingFirstActivity) "cold" else "background"
            awaitingFirstActivity = false
            applySource(pushType)
        }
    }

    /**
     * Android restored this activity: it counts as an organic launch only if no launch was
     * recorded since process start.
     */
    fun recordRestore() {
        synchronized(this) {
            if (awaitingFirstActivity) {
                // recordLaunch takes the same lock again; JVM monitors are reentrant, so this does
                // not block.
                recordLaunch(pushType = null)
            }
        }
    }

    fun processResumed() {
        synchronized(this) {
            resumedOnce = true
            processStoppedSinceResume = false
        }
    }

    /**
     * Classify a warm-process intent. While the process is in the foreground it marks the state
     * as foreground and returns null, leaving the source untouched; otherwise it records the
     * source and RETURNS the new snapshot for the caller to re-push.
     */
    fun recordNewIntent(pushType: String?): Snapshot? {
        synchronized(this) {
            // Example: after processResumed with no onStop since, an intent only sets
            // "foreground"; after onStop, it sets "background" and applies the source.
            if (resumedOnce && !processStoppedSinceResume) {
                appState = "foreground"
                return null
            }
            // If the process never resumed, appState keeps the value recordLaunch set.
            if (resumedOnce) {
                appState = "background"
            }

            // A generic "other" does not replace a more specific push type already tracked.
            val preempting = pushType != "other" || launchSource != "push"
            // Example: with source "push" and type "chat", a new intent typed "other" keeps
            // "chat", while a null type resets the source to organic.
            applySource(if (preempting) pushType else launchPushType)
            return snapshot()
        }
    }

    /** Returns the backgrounded snapshot for the caller to re-push. */
    fun onStop(): Snapshot {
        synchronized(this) {
            processStoppedSinceResume = true
            // Backgrounding clears any push attribution, so the next warm intent starts from
            // organic.
            applySource(null)
            return snapshot()
        }
    }

    /** Records a push launch of the given type. */
    fun markPushLaunch(type: String): Snapshot {
        synchronized(this) {
            applySource(type)
            return snapshot()
        }
    }

    fun snapshot(): Snapshot =
        synchronized(this) { Snapshot(launchSource = launchSource, launchPushType = launchPushType, appState = appState) }

    /**
     * Classify an intent as a push open from its extras.
     *
     * A `type` extra is used as is when it matches [PUSH_TYPE_PATTERN], else it becomes "other".
     * Without one, `wzrk_*` extras mean "clevertap", and a `google.message_id` extra or a tap on
     * one of our own notifications means "other". Anything else is not a push (null).
     */
    fun pushTypeOf(type: String?, extraKeys: Set<String>, fromOwnNotification: Boolean): String? {
        // A type that is present but malformed still counts as a push, reported as "other".
        if (type != null) return if (PUSH_TYPE_PATTERN.matches(type)) type else "other"
        // Checked before google.message_id, so an intent carrying both is reported as "clevertap".
        if (extraKeys.any { it.startsWith("wzrk_") }) return "clevertap"
        if ("google.message_id" in extraKeys) return "other"
        if (fromOwnNotification) return "other"
        return null
    }

    /**
     * A tap on one of our own notifications: the intent has no data, no CLEAR_TOP flag, and the
     * referrer host is our own package.
     */
    fun isOwnNotificationTap(hasData: Boolean, flags: Int, referrerHost: String?, ownPackage: String): Boolean {
        // Data or CLEAR_TOP rules out a tap before the referrer is compared; a null referrer host
        // never matches.
        if (hasData || (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) return false
        return referrerHost == ownPackage
    }

    private fun applySource(pushType: String?) {
        // The two fields always change together: a non-null type means "push", and null means
        // "organic" with no type.
        launchSource = if (pushType != null) "push" else "organic"
        launchPushType = pushType
    }
}
