/*
 * Pairs a page instance identifier with a token as a value type. The hash is 31 times the guid's
 * hash plus the token's hash.
 */
package com.raltetia.modelmapper.uimodel

class PlacementContextModel(
    val pageInstanceGuid: String,
    private val token: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlacementContextModel) return false

        if (pageInstanceGuid != other.pageInstanceGuid) return false
        // Although token is private, it still counts, so contexts sharing a guid but holding
        // different tokens are unequal.
        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pageInstanceGuid.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlacementContextModel(pageInstanceGuid=$pageInstanceGuid, token=$token)"
    }
}
