/*
 * Serializable record of a page instance, its page id and a token.
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.Serializable

@Serializable
public data class ExperiencePageContext(
    val pageInstanceGuid: String,
    val pageId: String,
    private val language: String? = null,
    private val isPageDetected: Boolean = true,
    private val pageVariantName: String? = null,
    val token: String,
)
