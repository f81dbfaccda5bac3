/*
 * Holds the parsed init reply: a client timeout, an optional session timeout, an optional font
 * list and feature flags, with hand-written equality and hashing.
 */
package com.raltetia.core.model.init

internal data class InitResponseModel(
    val clientTimeoutMilliseconds: Int,
    val clientSessionTimeoutMilliseconds: Int? = null,
    val fonts: List<FontItemModel>? = null,
    val featureFlags: Map<String, Boolean>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitResponseModel) return false
        if (clientTimeoutMilliseconds != other.clientTimeoutMilliseconds) return false
        if (clientSessionTimeoutMilliseconds != other.clientSessionTimeoutMilliseconds) return false
        // List equality is order-sensitive and compares fonts element by element with
        // FontItemModel.equals.
        if (fonts != other.fonts) return false
        if (featureFlags != other.featureFlags) return false
        return true
    }

    override fun hashCode(): Int {
        var result = clientTimeoutMilliseconds
        // A null session timeout hashes as 0, the same as an explicit 0, while equals still
        // separates them.
        result = 31 * result + (clientSessionTimeoutMilliseconds ?: 0)
        result = 31 * result + (fonts?.hashCode() ?: 0)
        result = 31 * result + featureFlags.hashCode()
        return result
    }
}
