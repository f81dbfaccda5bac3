/*
 * Declares two serializable signal kinds, which kotlinx.serialization encodes by their constant
 * names.
 */
package com.raltetia.modelmapper.model

import kotlinx.serialization.Serializable

@Serializable
enum class NetworkSignalType {
    SignalResponse,
    SignalGatedResponse
}
