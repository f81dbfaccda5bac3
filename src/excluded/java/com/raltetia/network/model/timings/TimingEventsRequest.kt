/*
 * Serializable request body pairing optional plugin identity with a list of timing metrics.
 */
package com.raltetia.network.model.timings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plugin id and name are nullable, but the metrics list is always required.
 */
@Serializable
data class TimingEventsRequest(
    @SerialName("pluginId") val pluginId: String?,
    @SerialName("pluginName") val pluginName: String?,
    @SerialName("timingMetrics") val timingMetrics: List<TimingMetrics>,
)
