package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Privacy flags. Only carries the GPC bit.
 */
@Serializable
data class SelectPrivacy(
    // GPC (Global Privacy Control) state
    @SerialName("gpc_enabled")
    val gpcEnabled: Boolean? = null
)
