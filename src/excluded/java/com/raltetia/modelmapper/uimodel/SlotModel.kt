/*
 * Holds a slot's instance identifier, token, optional offer and optional layout variant, compared
 * by value over all four fields. Offer equality defers to OfferModel.equals, so slots match only
 * when their offers match field by field.
 */
package com.raltetia.modelmapper.uimodel

class SlotModel(
    val instanceGuid: String,
    val token: String,
    val offer: OfferModel?,
    val layoutVariant: LayoutVariantModel?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SlotModel) return false

        if (instanceGuid != other.instanceGuid) return false
        if (token != other.token) return false
        if (offer != other.offer) return false
        if (layoutVariant != other.layoutVariant) return false

        return true
    }

    override fun hashCode(): Int {
        var result = instanceGuid.hashCode()
        result = 31 * result + token.hashCode()
        // A null offer or layout variant adds 0 to the hash, consistent with two nulls being
        // equal.
        result = 31 * result + (offer?.hashCode() ?: 0)
        result = 31 * result + (layoutVariant?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SlotModel(instanceGuid=$instanceGuid, token=$token, offer=$offer, layoutVariant=$layoutVariant)"
    }
}
