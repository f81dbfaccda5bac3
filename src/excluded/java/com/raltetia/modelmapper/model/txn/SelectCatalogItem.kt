/*
 * Serializable item whose instance_guid and title both default to null, so decoding accepts either
 * being absent.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SelectCatalogItem(
    @SerialName("instance_guid") val instanceGuid: String? = null,
    @SerialName("title") val title: String? = null
)
