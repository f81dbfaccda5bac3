package com.raltetia.roktsdk.payment

import java.math.BigDecimal

/**
 * A single line item in a payment.
 *
 * Construct via [create]; the private constructor plus the `Result` factory makes callers handle
 * precondition failures (non-blank fields, amount > 0).
 *
 * @property id Id of the item.
 * @property name Human-readable label of the item.
 * @property amount Item amount; must be greater than zero.
 * @property currency Currency code (e.g. `"USD"`).
 * @property metadata String-valued metadata; a copy of the map passed to [create].
 */
class PaymentItem private constructor(
    val id: String,
    val name: String,
    val amount: BigDecimal,
    val currency: String,
    val metadata: Map<String, String>,
) {
    companion object {
        @JvmStatic
        fun create(
            id: String,
            name: String,
            amount: BigDecimal,
            currency: String,
        ): Result<PaymentItem> = create(id, name, amount, currency, emptyMap())

        /**
         * Java callers can't use the default `metadata` argument; the four-argument overload above
         * covers them.
         */
        @JvmStatic
        fun create(
            id: String,
            name: String,
            amount: BigDecimal,
            currency: String,
            metadata: Map<String, String> = emptyMap(),
        ): Result<PaymentItem> {
            // The checks run in this order and only the first failing one is reported, so an item
            // with a blank id and a zero amount fails on the id alone.
            val error =
                when {
                    id.isBlank() -> "Payment item id cannot be empty"
                    name.isBlank() -> "Payment item name cannot be empty"
                    // BigDecimal comparison ignores scale, so `0.00` is rejected the same as `0`,
                    // and so are negative amounts.
                    amount <= BigDecimal.ZERO -> "Payment item amount must be greater than zero"
                    currency.isBlank() -> "Payment item currency cannot be empty"
                    else -> null
                }
            if (error != null) return Result.failure(IllegalArgumentException(error))
            // `toMap()` copies the map, so later changes to the caller's map don't reach the item.
            return Result.success(PaymentItem(id, name, amount, currency, metadata.toMap()))
        }
    }
}
