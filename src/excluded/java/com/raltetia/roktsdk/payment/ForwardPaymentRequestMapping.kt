/*
 * Turns a cart forward-payment event into a one-item purchase request for the cart API, or returns
 * null when its prices cannot be used. Price checking runs first and stops the whole mapping on
 * failure. When a shipping address is present, it is converted to shipping attributes: blank
 * required parts become empty strings and blank optional parts become null.
 */
@file:JvmName("ForwardPaymentServiceKt")

package com.raltetia.roktsdk.payment

import com.raltetia.modelmapper.uimodel.Address
import com.raltetia.network.model.cart.FulfillmentDetails
import com.raltetia.network.model.cart.PurchasePaymentDetails
import com.raltetia.network.model.cart.PurchaseRequest
import com.raltetia.network.model.cart.ShippingAttributes
import com.raltetia.network.model.cart.UpsellItem
import com.raltetia.roktux.event.RoktUxEvent
import java.math.BigDecimal

/**
 * Used as the failure reason when neither the purchase response nor the thrown error gives one.
 */
internal const val UNKNOWN_FORWARD_PAYMENT_FAILURE_REASON = "Unknown failure reason"

/**
 * A quantity below 1 is raised to 1, but the total is not recomputed. For example, quantity 0 with
 * unit price 5.0 and total 5.0 is sent as quantity 1 with total 5.
 */
internal fun RoktUxEvent.CartItemForwardPayment.toForwardPaymentRequest(): PurchaseRequest? {
    val prices = resolveForwardPaymentPrices(unitPrice, totalPrice) ?: return null
    val (unitPrice, totalPrice) = prices
    return PurchaseRequest(
        totalUpsellPrice = totalPrice,
        currency = currency,
        upsellItems = listOf(
            UpsellItem(
                cartItemId = cartItemId,
                catalogItemId = catalogItemId,
                quantity = quantity.coerceAtLeast(1),
                unitPrice = unitPrice,
                totalPrice = totalPrice,
                currency = currency,
            ),
        ),
        paymentDetails = PurchasePaymentDetails(
            null,
            transactionData?.partnerPaymentReference,
        ),
        fulfillmentDetails = transactionData?.shippingAddress
            ?.toForwardPaymentShippingAttributes()
            ?.let(::FulfillmentDetails),
    )
}

// Both prices must be strictly positive, otherwise no request can be built.
private fun resolveForwardPaymentPrices(unitPrice: Double, totalPrice: Double): Pair<BigDecimal, BigDecimal>? {
    // Double.toBigDecimal goes through the decimal string form, so 9.99 becomes exactly 9.99. Zero
    // or negative prices become null here; for example, unit 9.99 with total 0.0 makes the whole
    // result null.
    val normalizedUnitPrice = unitPrice
        .toBigDecimal()
        .takeIf { it > BigDecimal.ZERO }
    val normalizedTotalPrice = totalPrice
        .toBigDecimal()
        .takeIf { it > BigDecimal.ZERO }
    return if (normalizedUnitPrice == null || normalizedTotalPrice == null) {
        null
    } else {
        normalizedUnitPrice to normalizedTotalPrice
    }
}

/**
 * Blank street, city, postal code, state or country become empty strings, while address2 and both
 * name parts become null. stateCode and countryCode win over state and country. The name is split
 * at the first space: "Mary Ann Smith" gives "Mary" and "Ann Smith", while "Cher" gives null for
 * both, because each substring falls back to empty.
 */
private fun Address.toForwardPaymentShippingAttributes(): ShippingAttributes =
    ShippingAttributes(
        address1 = address1.nonBlank() ?: "",
        city = city.nonBlank() ?: "",
        state = stateCode.nonBlank() ?: state.nonBlank() ?: "",
        zipPostal = zip.nonBlank() ?: "",
        country = countryCode.nonBlank() ?: country.nonBlank() ?: "",
        address2 = address2.nonBlank(),
        firstName = name.substringBefore(' ', "").trim().nonBlank(),
        lastname = name.substringAfter(' ', "").trim().nonBlank(),
    )

/**
 * Trims first, so null and "  " both give null, and " NY " gives "NY".
 */
private fun String?.nonBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
