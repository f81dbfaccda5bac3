/*
 * Pairs an icon font's update status with an optional data stream and an optional ETag, comparing
 * and hashing all three fields.
 */
package com.raltetia.core.model.init

import java.io.InputStream

internal data class IconItemModel(
    val updatedStatus: UpdateStatusModel,
    val fontInputStream: InputStream? = null,
    val eTag: String? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconItemModel) return false
        if (updatedStatus != other.updatedStatus) return false
        // InputStream does not override equals, so streams match only when they are the same
        // instance, even if both hold the same bytes.
        if (fontInputStream != other.fontInputStream) return false
        if (eTag != other.eTag) return false
        return true
    }

    override fun hashCode(): Int {
        var result = updatedStatus.hashCode()
        result = 31 * result + (fontInputStream?.hashCode() ?: 0)
        result = 31 * result + (eTag?.hashCode() ?: 0)
        return result
    }
}
