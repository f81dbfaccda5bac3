/*
 * A serializable event batch; the private version is still serialized as a constructor property.
 */
package com.raltetia.network.api

import com.raltetia.core.models.RealTimeEvent
import kotlinx.serialization.Serializable

@Serializable
public data class RealTimeEvents(private val version: String, val events: List<RealTimeEvent>)
