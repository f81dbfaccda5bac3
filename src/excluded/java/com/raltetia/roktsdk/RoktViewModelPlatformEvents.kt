/*
 * Turns platform events into server requests, splitting them by type. Non-diagnostic events become
 * EventRequestModel objects. Their parent tokens come from tokenMap, which applySavedExperience
 * fills, so that must run first for tokens to resolve. The requests are posted together in one
 * batch. SignalSdkDiagnostic events are instead reported as VIEW warnings through
 * roktDiagnosticRepository. The set of sent stack traces in sentDiagnosticsMessages persists
 * across calls.
 */
package com.raltetia.roktsdk

import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.core.model.event.EventNameValueModel
import com.raltetia.core.model.event.EventRequestModel
import com.raltetia.roktux.event.EventType
import com.raltetia.roktux.event.RoktPlatformEvent

import java.util.UUID

@Suppress(
    "TooGenericExceptionCaught",
    "NestedBlockDepth"
)
internal suspend fun RoktViewModel.sendPlatformEvents(events: List<RoktPlatformEvent>) {
    // Diagnostic events are left out of the batch here and handled separately further down.
    val nonDiagnosticEvents = events.filter { it.eventType != EventType.SignalSdkDiagnostic }
    val eventRequests = nonDiagnosticEvents.map { platformEvent ->
        val sessionId = platformEvent.sessionId
        val parentGuid = platformEvent.parentGuid
        val pageInstanceGuid = platformEvent.pageInstanceGuid
        // Each request gets a fresh random guid, so two identical platform events still become two
        // distinct requests.
        val guid = UUID.randomUUID().toString()
        val eventType = platformEvent.eventType.toEventTypeModel()
        // An unknown parent guid sends an empty token rather than failing the event.
        val parentToken = tokenMap[platformEvent.parentGuid] ?: ""
        val objectData = platformEvent.objectData?.toObjectDataModel()
        val eventData = platformEvent.eventData?.map {
            EventNameValueModel(name = it.key, value = it.value)
        } ?: emptyList()
        val metadata = platformEvent.metadata.map {
            EventNameValueModel(name = it.name, value = it.value)
        }

        EventRequestModel(
            sessionId = sessionId,
            eventType = eventType,
            parentToken = parentToken,
            parentGuid = parentGuid,
            pageInstanceGuid = pageInstanceGuid,
            guid = guid,
            objectData = objectData,
            eventData = eventData,
            metadata = metadata
        )
    }

    // A list made only of diagnostics posts no event batch at all.
    if (eventRequests.isNotEmpty()) {
        eventRepository.postEvents(eventRequests)
    }

    val diagnosticEvents = events.filter { model ->
        model.eventType == EventType.SignalSdkDiagnostic
    }
    // With no diagnostics, the call ends after the batch post.
    if (diagnosticEvents.isEmpty()) {
        return
    }
    diagnosticEvents.forEach { diagnosticModel ->
        val stackTrace = diagnosticModel.eventData?.get("stacktrace")

        // This check runs before deduplication, so every event carrying this text triggers
        // sendUnload, even when its stack trace was already reported.
        if (stackTrace?.contains("Plugin targetElementSelector does not match the location") == true) {
            sendUnload()
        }

        // Each distinct stack trace is reported only once
        if (!sentDiagnosticsMessages.contains(stackTrace)) {
            // A null stack trace is recorded as well, so only the first diagnostic without one is
            // posted, and it is sent with an empty message.
            sentDiagnosticsMessages.add(stackTrace)
            roktDiagnosticRepository.postDiagnostics(
                errorCode = DiagnosticErrorTypeModel.VIEW,
                message = stackTrace ?: "",
                severity = SeverityModel.WARNING,
                sid = diagnosticModel.sessionId,
            )
        }
    }
}
