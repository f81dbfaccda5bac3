/*
 * Converts payment enums to the strings sent on the wire, copies two UX cart events into the SDK's
 * instant-purchase event, and builds a ContactAddress from a layout Address or from shipping
 * attributes. Every function here is stateless. Both address builders run each field through
 * nonBlank, so surrounding whitespace is dropped and blank values count as absent.
 */
package com.raltetia.roktsdk.payment

import com.raltetia.modelmapper.uimodel.Address
import com.raltetia.network.model.PaymentProvider
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktux.event.RoktUxEvent

/**
 * Uppercase method names; AFTERPAY_CLEARPAY is sent as "AFTERPAY", not its full enum name.
 */
internal fun PaymentMethodType.cartPaymentMethodWireValue(): String {
    return when (this) {
        PaymentMethodType.APPLE_PAY -> "APPLE_PAY"
        PaymentMethodType.GOOGLE_PAY -> "GOOGLE_PAY"
        PaymentMethodType.CARD -> "CARD"
        PaymentMethodType.AFTERPAY_CLEARPAY -> "AFTERPAY"
        PaymentMethodType.PAYPAL -> "PAYPAL"
    }
}

/**
 * Provider-style casing for a method type, e.g. PAYPAL gives "PayPal".
 */
internal fun PaymentMethodType.builtInCartPaymentProviderWireValue(): String {
    return when (this) {
        PaymentMethodType.APPLE_PAY -> "ApplePay"
        PaymentMethodType.GOOGLE_PAY -> "GooglePay"
        PaymentMethodType.CARD -> "Card"
        PaymentMethodType.AFTERPAY_CLEARPAY -> "Afterpay"
        PaymentMethodType.PAYPAL -> "PayPal"
    }
}

/**
 * Stripe and Card both become CARD, so this mapping loses the provider. CARD passed to
 * builtInCartPaymentProviderWireValue yields "Card", never "Stripe".
 */
internal fun PaymentProvider.toPaymentMethodType(): PaymentMethodType {
    return when (this) {
        PaymentProvider.ApplePay -> PaymentMethodType.APPLE_PAY
        PaymentProvider.GooglePay -> PaymentMethodType.GOOGLE_PAY
        PaymentProvider.Stripe -> PaymentMethodType.CARD
        PaymentProvider.Card -> PaymentMethodType.CARD
        PaymentProvider.Afterpay -> PaymentMethodType.AFTERPAY_CLEARPAY
        PaymentProvider.Paypal -> PaymentMethodType.PAYPAL
    }
}

/**
 * Keeps Stripe distinct from Card, unlike going through toPaymentMethodType.
 */
internal fun PaymentProvider.cartPaymentProviderWireValue(): String {
    return when (this) {
        PaymentProvider.ApplePay -> "ApplePay"
        PaymentProvider.GooglePay -> "GooglePay"
        PaymentProvider.Stripe -> "Stripe"
        PaymentProvider.Card -> "Card"
        PaymentProvider.Afterpay -> "Afterpay"
        PaymentProvider.Paypal -> "PayPal"
    }
}

/**
 * Field-for-field copy into the instant-purchase event.
 */
internal fun RoktUxEvent.CartItemDevicePay.toCartItemInstantPurchase(): RoktEvent.CartItemInstantPurchase {
    return RoktEvent.CartItemInstantPurchase(
        layoutId = layoutId,
        cartItemId = cartItemId,
        catalogItemId = catalogItemId,
        currency = currency,
        description = description,
        linkedProductId = linkedProductId,
        totalPrice = totalPrice,
        quantity = quantity,
        unitPrice = unitPrice,
    )
}

/**
 * Same mapping as the device-pay overload, for the forward-payment event.
 */
internal fun RoktUxEvent.CartItemForwardPayment.toCartItemInstantPurchase(): RoktEvent.CartItemInstantPurchase {
    return RoktEvent.CartItemInstantPurchase(
        layoutId = layoutId,
        cartItemId = cartItemId,
        catalogItemId = catalogItemId,
        currency = currency,
        description = description,
        linkedProductId = linkedProductId,
        totalPrice = totalPrice,
        quantity = quantity,
        unitPrice = unitPrice,
    )
}

internal fun buildContactAddress(
    address: Address?,
    attributes: Map<String, String>,
): ContactAddress? {
    // A null address yields null; attributes are not used as a fallback here.
    address ?: return null
    // Codes win over names. For example, stateCode " " and state "Victoria" give state "Victoria".
    // If the address name and both name attributes are blank, name is empty, because joinToString
    // on an empty list returns "".
    return ContactAddress(
        name = address.name.nonBlank() ?: attributes.contactNameFromAttributes(),
        addressLine1 = address.address1.nonBlank(),
        addressLine2 = address.address2.nonBlank(),
        city = address.city.nonBlank(),
        state = address.stateCode.nonBlank() ?: address.state.nonBlank(),
        postalCode = address.zip.nonBlank(),
        country = address.countryCode.nonBlank() ?: address.country.nonBlank(),
    )
}

/**
 * Returns null when shippingaddress1 is missing or blank, even if other shipping keys are set.
 */
internal fun buildContactAddressFromAttributes(attributes: Map<String, String>): ContactAddress? =
    attributes["shippingaddress1"]
        .nonBlank()
        ?.let {
            ContactAddress(
                name = attributes.contactNameFromAttributes(),
                addressLine1 = it,
                addressLine2 = attributes["shippingaddress2"].nonBlank(),
                city = attributes["shippingcity"].nonBlank(),
                state = attributes["shippingstate"].nonBlank(),
                postalCode = attributes["shippingzipcode"].nonBlank(),
                country = attributes["shippingcountry"].nonBlank(),
            )
        }

// `name` composed from `firstname` + ` ` + `lastname` attributes.
private fun Map<String, String>.contactNameFromAttributes(): String =
    listOfNotNull(this["firstname"].nonBlank(), this["lastname"].nonBlank()).joinToString(" ")

/**
 * Example: "  NY " becomes "NY", and "   " or null becomes null.
 */
private fun String?.nonBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
