/*
 * Serializable options holding one diagnostic-events flag, required on decode because it has no
 * default.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
public data class ExperienceOptions(
    val useDiagnosticEvents: Boolean
)
