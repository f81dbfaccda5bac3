/*
 * Sends batches of events to the sessions events endpoint on the injected IO dispatcher and keeps
 * the shared SessionManager in step with each outcome. Before each request it reads the current
 * authorization header and token validity. After a successful response it stores the returned
 * token. After a 401 it clears the session. Every HttpException goes back to the caller, including
 * the 401.
 */
package com.raltetia.network.txn

import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.data.impl.repository.txn.SessionManager
import com.raltetia.network.eventsRetryIntervalMillis
import com.raltetia.network.isRetirable
import com.raltetia.network.model.txn.Channel
import com.raltetia.network.model.txn.Event
import com.raltetia.network.model.txn.EventsRequest
import com.raltetia.network.retryAfterMillisOrNull
import com.raltetia.network.retrying
import com.raltetia.network.txn.api.RoktApi
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class EventsDataSourceImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val api: RoktApi,
    private val sessionManager: SessionManager,
    private val appConfig: PartnerAppConfig,
) : EventsDataSource {

    /**
     * POST a batch of events. The bearer is attached only while the current token is valid;
     * otherwise the request goes unauthenticated and the response's `session_token` updates the
     * session. Timeouts (408) and throttling (429) are retried. On a 401 the session is cleared
     * and the failure is rethrown, so the batch is dropped.
     */
    override suspend fun postEvents(events: List<Event>) {
        // An empty list returns at once: there is no request, and the session is neither read nor
        // changed.
        if (events.isEmpty()) return
        withContext(ioDispatcher) {
            val response = try {
                retrying(
                    backoffMillis = ::eventsRetryIntervalMillis,
                    shouldRetry = { it.isRetirable(setOf(408, 429)) },
                    retryAfterMillisOrNull = ::retryAfterMillisOrNull,
                ) {
                    // The header is worked out inside the block, so each time the block runs it
                    // reads the session's validity at that moment; for example, a token that
                    // expires between runs is left off the later request.
                    api.events(
                        accountId = appConfig.roktTagId,
                        authorization = sessionManager.authorizationHeader.takeIf { sessionManager.hasValidToken() },
                        request = EventsRequest(Channel(version = appConfig.roktSdkVersion), events),
                    )
                }
            } catch (e: HttpException) {
                // Only a 401 changes the session; any other HTTP status is rethrown with no side
                // effect, and exceptions that are not HttpException are not caught here.
                if (e.code() == 401) {
                    val level = RoktLogLevel.ERROR
                    // The handler runs only when the configured level's priority is less than or
                    // equal to ERROR's.
                    if (RoktLogger.logLevel.priority <= level.priority) {
                        RoktLogger.handler(
                            level,
                            "Rokt",
                            "Events returned 401; dropping session and ${events.size} event(s)",
                            null,
                        )
                    }
                    // The session is cleared before the rethrow, so the caller's failure handling
                    // already sees no session.
                    sessionManager.clear()
                }
                throw e
            }
            // This is reached only after a successful response, so a failed batch never changes
            // the stored token.
            sessionManager.updateToken(response.sessionToken.token, response.sessionToken.expiresAt)
        }
    }

    companion object
}
