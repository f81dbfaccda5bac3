package com.raltetia.roktsdk.payment

/**
 * Optional buyer/session context threaded through a single payment.
 *
 * @property email Buyer email.
 * @property billingAddress Billing contact address, when known.
 * @property shippingAddress Shipping contact address, when known.
 * @property returnUrl App return/success URL for redirect-based methods.
 * @property cancelUrl App cancel/failure URL for redirect-based methods.
 */
data class PaymentContext(
    val email: String = "",
    val billingAddress: ContactAddress? = null,
    val shippingAddress: ContactAddress? = null,
    val returnUrl: String? = null,
    val cancelUrl: String? = null,
)
