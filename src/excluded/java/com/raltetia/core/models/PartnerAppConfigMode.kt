/*
 * Carries an optional color mode and an edge-to-edge flag, compares them by value, and makes them
 * Parcelable. writeToParcel and the CREATOR use the same field order, so the two must always
 * change together.
 */
package com.raltetia.core.models

import android.os.Parcel
import android.os.Parcelable

class PartnerAppConfigMode(
    val colorMode: ColorMode?,
    val edgeToEdgeDisplay: Boolean
) : Parcelable {
    /**
     * Zero signals that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartnerAppConfigMode) return false

        if (colorMode != other.colorMode) return false
        if (edgeToEdgeDisplay != other.edgeToEdgeDisplay) return false

        return true
    }

    override fun hashCode(): Int {
        var result = colorMode?.hashCode() ?: 0
        result = 31 * result + edgeToEdgeDisplay.hashCode()
        return result
    }

    override fun toString(): String = "PartnerAppConfigMode(colorMode=$colorMode, edgeToEdgeDisplay=$edgeToEdgeDisplay)"

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // A presence flag precedes the enum name, which is written only when set
        if (colorMode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(colorMode.name)
        }
        // The boolean is stored as an int, 1 for true and 0 for false.
        dest.writeInt(if (edgeToEdgeDisplay) 1 else 0)
    }

    companion object {
        // Explicitly create the CREATOR instance for Java and reflection compatibility
        @JvmField
        val CREATOR: Parcelable.Creator<PartnerAppConfigMode> =
            object : Parcelable.Creator<PartnerAppConfigMode> {
                // Reads in write order: a 0 presence flag gives a null mode without reading a
                // string, otherwise the name is mapped back with valueOf, which throws on an
                // unknown name; any nonzero int reads as true.
                override fun createFromParcel(parcel: Parcel): PartnerAppConfigMode = PartnerAppConfigMode(
                    colorMode = if (parcel.readInt() == 0) null else ColorMode.valueOf(parcel.readString()!!),
                    edgeToEdgeDisplay = if (parcel.readInt() == 0) false else true
                )

                override fun newArray(size: Int): Array<PartnerAppConfigMode?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
