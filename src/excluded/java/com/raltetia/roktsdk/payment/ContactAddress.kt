package com.raltetia.roktsdk.payment

/**
 * Contact address built from a layout address or from session attributes.
 * When taken from attributes, `name` is `firstname + " " + lastname`.
 */
data class ContactAddress(
    val name: String,
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postalCode: String? = null,
    val country: String? = null,
)
