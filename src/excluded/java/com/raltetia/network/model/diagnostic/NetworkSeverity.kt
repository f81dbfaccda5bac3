package com.raltetia.network.model.diagnostic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Severity levels for diagnostic network requests.
 *
 * - [INFO]: Informational diagnostics
 * - [WARNING]: Warning diagnostics
 * - [ERROR]: Error diagnostics
 */
@Serializable
enum class NetworkSeverity {
    /**
     * Serial names fix the wire strings; renaming constants leaves the JSON unchanged.
     */
    @SerialName("INFO")
    INFO,

    @SerialName("WARNING")
    WARNING,

    @SerialName("ERROR")
    ERROR,
}
