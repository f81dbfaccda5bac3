package com.raltetia.network.model.diagnostic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request object for sending diagnostic logs to the server.
 *
 * @property code Diagnostic code identifying the type of diagnostic.
 * @property stackTrace The stack trace or diagnostic message describing the error condition.
 * @property severity Severity level of the diagnostic (INFO, WARNING, ERROR).
 * @property additionalInformation Optional key-value pairs providing additional context about the diagnostic.
 */
@Serializable
data class NetworkDiagnosticRequest(
    @SerialName("code") val code: String,
    @SerialName("stackTrace") val stackTrace: String,
    @SerialName("severity") val severity: NetworkSeverity,
    @SerialName("additionalInformation") val additionalInformation: Map<String, String> = emptyMap(),
)
