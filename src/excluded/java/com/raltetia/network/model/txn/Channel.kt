/*
 * Serializable description of the sending channel: a type and an sdk_version.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes type to the output even when it keeps its default.
 */
@Serializable
data class Channel(
    @EncodeDefault val type: String = "msdk",
    @SerialName("sdk_version") val sdkVersion: String
)
