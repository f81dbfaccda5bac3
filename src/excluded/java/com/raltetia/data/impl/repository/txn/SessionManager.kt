/*
 * Keeps one session's id, bearer token and token expiry in fields and mirrors them into
 * preferences, so a later instance built with the same tag id can restore them. updateToken writes
 * to both memory and preferences, clear wipes both, and the getters read only memory. Every method
 * takes the same lock.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider

/**
 * In-memory store for session credentials, persisted to preferences.
 *
 * Hydrates once at construction from preferences. If the stored tag id doesn't match
 * the current [roktTagId], or the stored token has expired, all persisted session state
 * is wiped. All reads and writes are guarded by a single lock for thread safety.
 */
public class SessionManager(
    private val timeProvider: TimeProvider,
    private val preferenceUtil: PreferenceUtil,
    private val roktTagId: String,
) {
    private val lock = Any()
    private var sessionId: String? = null
    private var sessionToken: String? = null
    /**
     * Long.MIN_VALUE makes every current time fail the expiry check, so a cleared instance never
     * reports a valid token.
     */
    private var tokenExpiresAtMs: Long = Long.MIN_VALUE

    init {
        synchronized(lock) {
            val storedTagId = preferenceUtil.getString("ROKT_TXN_TAG_ID")
            if (storedTagId == roktTagId) {
                sessionId = preferenceUtil.getString("ROKT_TXN_SESSION_ID")
                sessionToken = preferenceUtil.getString("ROKT_TXN_SESSION_TOKEN")
                tokenExpiresAtMs = preferenceUtil.getLong("ROKT_TXN_TOKEN_EXPIRES_AT")
                // JVM monitors are reentrant, so calling clear while this lock is already held
                // does not deadlock.
                if (!hasValidTokenLocked()) {
                    clear()
                }
            } else {
                clear()
            }
        }
    }

    public fun updateToken(
        token: String,
        expiresAtMs: Long,
        sessionId: String? = null,
    ) {
        synchronized(lock) {
            // A null session id keeps the previous id, and the tag id key is only rewritten
            // together with a session id. A token-only refresh therefore relies on a tag id saved
            // by an earlier call that passed one.
            if (sessionId != null) {
                this.sessionId = sessionId
            }
            this.sessionToken = token
            this.tokenExpiresAtMs = expiresAtMs

            preferenceUtil.apply {
                if (sessionId != null) {
                    saveString("ROKT_TXN_TAG_ID", roktTagId)
                    saveString("ROKT_TXN_SESSION_ID", sessionId)
                }
                saveString("ROKT_TXN_SESSION_TOKEN", token)
                saveLong("ROKT_TXN_TOKEN_EXPIRES_AT", expiresAtMs)
            }
        }
    }

    public fun getSessionId(): String? = synchronized(lock) { sessionId }

    public fun getAuthorizationHeader(): String? =
        synchronized(lock) { sessionToken?.let { "Bearer $it" } }

    public fun hasValidToken(): Boolean =
        synchronized(lock) { hasValidTokenLocked() }

    public fun clear() {
        synchronized(lock) {
            sessionId = null
            sessionToken = null
            tokenExpiresAtMs = Long.MIN_VALUE
            preferenceUtil.apply {
                removeKey("ROKT_TXN_TAG_ID")
                removeKey("ROKT_TXN_SESSION_ID")
                removeKey("ROKT_TXN_SESSION_TOKEN")
                removeKey("ROKT_TXN_TOKEN_EXPIRES_AT")
            }
        }
    }

    /**
     * The comparison is strict, so a token whose expiry equals the current millisecond counts as
     * expired: with expiry 1000 and now 1000, this returns false.
     */
    private fun hasValidTokenLocked(): Boolean =
        sessionToken != null && timeProvider.getCurrentTimeMillis() < tokenExpiresAtMs
}
