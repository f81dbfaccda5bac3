package com.raltetia.core.model.diagnostic

/**
 * A data model to represent a Diagnostic Request
 */
public data class DiagnosticRequestModel(
    val code: String,
    val stackTrace: String,
    val severity: SeverityModel,
    val additionalInformation: Map<String, String>
)
