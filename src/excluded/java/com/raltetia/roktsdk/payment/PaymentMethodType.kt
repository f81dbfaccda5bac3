package com.raltetia.roktsdk.payment

/**
 * Payment method discriminator.
 *
 * @property wireValue The string form of the method on the wire.
 */
enum class PaymentMethodType(
    val wireValue: String,
) {
    /** Apple Pay. */
    APPLE_PAY("apple_pay"),

    /** Google Pay. */
    GOOGLE_PAY("google_pay"),

    /** Card payment. */
    CARD("card"),

    /** AfterPay / Clearpay. */
    AFTERPAY_CLEARPAY("afterpay_clearpay"),

    /** PayPal. */
    PAYPAL("paypal"),
    ;

    /**
     * Matching is exact and case-sensitive: `"PAYPAL"` or `" paypal"` returns null. Unknown values
     * are never mapped to a fallback entry.
     */
    companion object {
        /**
         * Resolves a [PaymentMethodType] from its wire value, or null if unknown.
         * @param wireValue The wire value to parse.
         * @return The matching [PaymentMethodType], or null when no entry matches.
         */
        @JvmStatic
        fun fromWireValue(wireValue: String): PaymentMethodType? = entries.firstOrNull { it.wireValue == wireValue }
    }
}
