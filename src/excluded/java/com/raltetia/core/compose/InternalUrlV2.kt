/*
 * Carries a URL with callbacks for when its Custom Tab closes or fails.
 */
package com.raltetia.core.compose

public data class InternalUrlV2(
    val url: String,
    val onClose: () -> Unit,
    val onError: (throwable: Throwable?) -> Unit,
)
