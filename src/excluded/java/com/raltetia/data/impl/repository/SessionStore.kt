/*
 * Holds a session id and its expiry time in memory, backed by preference storage. On construction,
 * the stored values are loaded only when the stored tag id equals the one given; otherwise the
 * stored keys are removed. Each read of an active session pushes its expiry forward by the
 * configured client timeout and saves the new expiry.
 */
package com.raltetia.data.impl.repository

import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider

internal class SessionStore(
    private val timeProvider: TimeProvider,
    private val sdkConfig: RoktSdkConfig,
    private val preferenceUtil: PreferenceUtil,
    private val roktTagId: String
) {

    companion object {
        private const val ROKT_TAG_ID: String = "ROKT_TAG_ID"
        private const val ROKT_SESSION_ID: String = "ROKT_SESSION_ID"
        private const val ROKT_SESSION_EXPIRATION_TIME: String = "ROKT_SESSION_EXPIRATION_TIME"
    }

    /**
     * Long.MIN_VALUE means no session, because every clock time is greater than it and
     * isSessionActive then returns false.
     */
    private var sessionExpirationTime: Long = Long.MIN_VALUE
    private var currentSession: String? = null

    // check to see if we have a local cached session and tag id set
    init {
        // setting a reset value
        sessionExpirationTime = Long.MIN_VALUE
        val storedTagId = preferenceUtil.getString(ROKT_TAG_ID)
        // A different or absent stored tag means the cached session belongs to another tag, so the
        // stored keys are cleared.
        if (storedTagId == roktTagId) {
            // load the local cache
            sessionExpirationTime = preferenceUtil.getLong(ROKT_SESSION_EXPIRATION_TIME)
            currentSession = preferenceUtil.getString(ROKT_SESSION_ID)
        } else {
            clearSession()
        }
    }

    /**
     * An expired session's id is still returned; only the expiry refresh depends on the session
     * being active.
     */
    fun getSavedSession(): String? {
        if (isSessionActive()) {
            updateLastSeen()
        }
        return currentSession
    }

    private fun isSessionActive(): Boolean {
        return timeProvider.getCurrentTimeMillis() < sessionExpirationTime
    }

    private fun updateLastSeen() {
        // For example, with now at 1000 and a timeout of 1800000, the new expiry is 1801000.
        sessionExpirationTime = timeProvider.getCurrentTimeMillis() +
            sdkConfig.clientSessionTimeoutMilliseconds
        // Also update shared storage
        preferenceUtil.saveLong(ROKT_SESSION_EXPIRATION_TIME, sessionExpirationTime)
    }

    private fun clearSession() {
        currentSession = null
        sessionExpirationTime = Long.MIN_VALUE
        preferenceUtil.removeKey(ROKT_TAG_ID)
        preferenceUtil.removeKey(ROKT_SESSION_ID)
        preferenceUtil.removeKey(ROKT_SESSION_EXPIRATION_TIME)
    }
}
