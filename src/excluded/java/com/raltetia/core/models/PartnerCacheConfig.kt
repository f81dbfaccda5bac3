/*
 * Pairs a cache duration in seconds with string attributes and gives them value equality and a
 * Parcelable form. The map goes into the parcel as its size followed by alternating keys and
 * values. The CREATOR reads that layout back in the same order, so writer and reader must stay in
 * step.
 */
package com.raltetia.core.models

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

class PartnerCacheConfig(
    val cacheDurationInSeconds: Long,
    val cacheAttributes: Map<String, String>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartnerCacheConfig) return false

        if (cacheDurationInSeconds != other.cacheDurationInSeconds) return false
        // Map equality ignores entry order, so configs whose attributes differ only in insertion
        // order are equal.
        if (cacheAttributes != other.cacheAttributes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cacheDurationInSeconds.hashCode()
        result = 31 * result + cacheAttributes.hashCode()
        return result
    }

    override fun toString(): String = "PartnerCacheConfig(cacheDurationInSeconds=$cacheDurationInSeconds, cacheAttributes=$cacheAttributes)"

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeLong(cacheDurationInSeconds)
        // The count comes first so the reader knows how many pairs follow; two entries write 2,
        // key1, value1, key2, value2.
        dest.writeInt(cacheAttributes.size)
        for ((key, value) in cacheAttributes) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object {
        // Explicitly create the CREATOR instance for Java and reflection compatibility
        @JvmField
        val CREATOR: Parcelable.Creator<PartnerCacheConfig> =
            object : Parcelable.Creator<PartnerCacheConfig> {
                override fun createFromParcel(parcel: Parcel): PartnerCacheConfig {
                    val cacheDurationInSeconds = parcel.readLong()
                    val size = parcel.readInt()
                    // A LinkedHashMap keeps the parcel's entry order; a duplicate key would
                    // overwrite the earlier value.
                    val attributesMap =
                        LinkedHashMap<String, String>(size).apply {
                            for (i in 0 until size) {
                                val key = parcel.readString()!!
                                val value = parcel.readString()!!
                                put(key, value)
                            }
                        }
                    return PartnerCacheConfig(cacheDurationInSeconds, attributesMap)
                }

                override fun newArray(size: Int): Array<PartnerCacheConfig?> = arrayOfNulls(size)
            }
    }
}
