package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Privacy-control opt-out flags. All fields are optional and default to null.
 */
@Serializable
data class SelectPrivacyControl(
    @SerialName("no_functional")
    val noFunctional: Boolean? = null,

    @SerialName("no_targeting")
    val noTargeting: Boolean? = null,

    @SerialName("do_not_share_or_sell")
    val doNotShareOrSell: Boolean? = null
)
