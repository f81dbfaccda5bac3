/*
 * Serializable layout variant record; all three string fields are required when decoding, since
 * none has a default.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
public data class ExperienceLayoutVariant(
    val layoutVariantId: String,
    val moduleName: String,
    val layoutVariantSchema: String
)
