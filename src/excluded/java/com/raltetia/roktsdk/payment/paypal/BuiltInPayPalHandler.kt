/*
 * Starts a PayPal purchase for one catalog item by sending an initialize-purchase request through
 * a bound CartApi, and keeps two small JSON records in preferences: a pending state for the
 * approval step and a completion record that lets a repeat request skip a second order.
 * bindCartApi must run before initiate, or initiate reports a failure. initiate runs on the
 * supplied scope, moves only the request build and network call onto the IO dispatcher, and
 * reports one PaymentSheetResult through onResult for each call it accepts. Both records expire 30
 * minutes after they are written and are deleted when read after that. The storage helpers catch
 * and log their own exceptions, so a failed read counts as no record.
 */
package com.raltetia.roktsdk.payment.paypal

import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.network.api.CartApi
import com.raltetia.network.model.cart.FulfillmentDetails
import com.raltetia.network.model.cart.InitializePurchaseRequest
import com.raltetia.network.model.cart.InitializePurchaseResponse
import com.raltetia.network.model.cart.UpsellItem
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger
import com.raltetia.roktsdk.payment.PaymentItem
import com.raltetia.roktsdk.payment.PaymentSheetResult
import com.raltetia.roktsdk.payment.isRetryableNetworkFailure
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Holds no purchase data in memory beyond the bound API and the in-flight flag; the pending and
 * completion records live only in preferences.
 */
internal class BuiltInPayPalHandler(
    private val preferenceUtil: PreferenceUtil,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Allows one initiate at a time; it is set by compareAndSet at the start and reset in the
     * finally block.
     */
    private val isInitiating = AtomicBoolean(false)

    /**
     * Volatile so that an API bound on one thread is seen by the launched coroutine, which may run
     * on another.
     */
    @Volatile
    private var cartApi: CartApi? = null

    /**
     * A later bind replaces the earlier API; an initiate already running keeps the instance it
     * read at its start.
     */
    fun bindCartApi(cartApi: CartApi) {
        this.cartApi = cartApi
    }

    fun initiate(
        item: PaymentItem,
        totalUpsellPrice: BigDecimal,
        cartItemId: String,
        quantity: Int,
        sessionId: String?,
        returnUrl: String,
        cancelUrl: String,
        fulfillmentDetails: FulfillmentDetails? = null,
        onResult: (PaymentSheetResult) -> Unit,
    ) {
        // Only the caller that flips false to true goes on; a call made while another is running
        // returns at once, and its onResult is never invoked.
        if (!isInitiating.compareAndSet(false, true)) return
        coroutineScope.launch {
            try {
                // Idempotent on a per-catalogItemId × cartItemId × sessionId basis.
                val existing = loadCompletion()
                // A null sessionId is compared as "", the same value stored in the records, so two
                // session-less calls for the same cartItemId and catalog item match. Any mismatch
                // creates a new order and leaves the old record in place.
                if (existing != null &&
                    existing.sessionId == (sessionId ?: "") &&
                    existing.cartItemId == cartItemId &&
                    existing.catalogItemId == item.id
                ) {
                    val level = RoktLogLevel.INFO
                    if (RoktLogger.logLevel.priority <= level.priority) {
                        RoktLogger.handler(
                            level,
                            "Rokt",
                            "Rokt: Built-in PayPal item already purchased this session; skipping duplicate order.",
                            null,
                        )
                    }
                    // Reports the stored orderId as a success without any network call.
                    onResult(PaymentSheetResult.succeeded(existing.orderId))
                    return@launch
                }

                // Copied to a local once, so the null check smart-casts and a rebind during the
                // request does not change which API is used.
                val api = cartApi
                if (api == null) {
                    val level = RoktLogLevel.ERROR
                    if (RoktLogger.logLevel.priority <= level.priority) {
                        RoktLogger.handler(
                            level,
                            "Rokt",
                            "Rokt: PayPal initiate called before CartApi is bound",
                            null,
                        )
                    }
                    onResult(
                        PaymentSheetResult.failed(
                            "Built-in PayPal: CartApi is not initialized",
                        ),
                    )
                    return@launch
                }
                // Exceptions thrown while building the request or in initializePurchase are
                // rethrown here and handled by the catch block below.
                val response =
                    withContext(ioDispatcher) {
                        val request =
                            buildInitPurchaseRequest(
                                item = item,
                                totalUpsellPrice = totalUpsellPrice,
                                cartItemId = cartItemId,
                                quantity = quantity,
                                returnUrl = returnUrl,
                                cancelUrl = cancelUrl,
                                fulfillmentDetails = fulfillmentDetails,
                            )
                        api.initializePurchase(sessionId, request)
                    }
                // A rejection by the server is reported as failed without the isRetryable argument
                // that the catch block passes.
                if (!response.success) {
                    val level = RoktLogLevel.ERROR
                    if (RoktLogger.logLevel.priority <= level.priority) {
                        RoktLogger.handler(
                            level,
                            "Rokt",
                            "Rokt: PayPal initializePurchase rejected by server",
                            null,
                        )
                    }
                    onResult(
                        PaymentSheetResult.failed(
                            "Built-in PayPal: initialize-purchase rejected by server",
                        ),
                    )
                    return@launch
                }
                val paypalData = response.paypalData
                if (paypalData == null) {
                    val level = RoktLogLevel.ERROR
                    if (RoktLogger.logLevel.priority <= level.priority) {
                        RoktLogger.handler(
                            level,
                            "Rokt",
                            "Rokt: PayPal initializePurchase returned no paypalData",
                            null,
                        )
                    }
                    onResult(
                        PaymentSheetResult.failed(
                            "Built-in PayPal: initialize-purchase returned no paypalData",
                        ),
                    )
                    return@launch
                }
                // The URL is checked before anything is saved, so a rejected URL leaves no pending
                // state behind.
                if (!PayPalUrlValidator.isValid(paypalData.approvalUrl)) {
                    val level = RoktLogLevel.ERROR
                    if (RoktLogger.logLevel.priority <= level.priority) {
                        RoktLogger.handler(
                            level,
                            "Rokt",
                            "Rokt: PayPal approval URL failed validation: host not in allowlist or scheme not https",
                            null,
                        )
                    }
                    onResult(
                        PaymentSheetResult.failed(
                            "Built-in PayPal: approval URL failed validation",
                        ),
                    )
                    return@launch
                }
                // Saved before onResult, so code reacting to the callback can already read it
                // through loadPendingState. A failed save is only logged, and pendingConfirmation
                // is still reported. A state written at 1,000,000 ms expires at 2,800,000 ms.
                savePendingState(
                    PayPalPendingState(
                        orderId = paypalData.orderId,
                        approvalUrl = paypalData.approvalUrl,
                        sessionId = sessionId ?: "",
                        // Pending state is valid for 30 minutes
                        expiresAt = 1_800_000L + System.currentTimeMillis(),
                        catalogItemId = item.id,
                        cartItemId = cartItemId,
                    ),
                )
                // The runtime data pairs the local subtotal with the tax, shipping and total sent
                // back by the server.
                onResult(
                    PaymentSheetResult.pendingConfirmation(
                        runtimeData = buildCatalogRuntimeData(totalUpsellPrice, item.currency, response),
                    ),
                )
            } catch (e: Exception) {
                // Whether the caller may retry is decided by isRetryableNetworkFailure from the
                // thrown exception.
                val level = RoktLogLevel.ERROR
                if (RoktLogger.logLevel.priority <= level.priority) {
                    RoktLogger.handler(
                        level,
                        "Rokt",
                        "Rokt: PayPal initializePurchase failed",
                        e,
                    )
                }
                onResult(
                    PaymentSheetResult.failed(
                        "Built-in PayPal: initialize-purchase failed",
                        isRetryable = isRetryableNetworkFailure(e),
                    ),
                )
            } finally {
                // Runs on every path, early returns included, so the next initiate is accepted.
                isInitiating.set(false)
            }
        }
    }

    /**
     * Returns null when the key is absent, when the stored state has expired, or when decoding
     * fails, in which case a warning is logged.
     */
    fun loadPendingState(): PayPalPendingState? =
        try {
            preferenceUtil.getString(PREF_KEY_PENDING)?.let { json ->
                val state =
                    Json.decodeFromString(PayPalPendingState.serializer(), json)
                // The comparison is strict, so a state read at exactly expiresAt is still
                // returned; an expired one is also removed from preferences.
                if (System.currentTimeMillis() > state.expiresAt) {
                    clearPendingState()
                    null
                } else {
                    state
                }
            }
        } catch (e: Exception) {
            val level = RoktLogLevel.WARNING
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(
                    level,
                    "Rokt",
                    "Rokt: Failed to load PayPal pending state",
                    e,
                )
            }
            null
        }

    fun clearPendingState() {
        try {
            preferenceUtil.removeKey(PREF_KEY_PENDING)
        } catch (e: Exception) {
            val level = RoktLogLevel.WARNING
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(
                    level,
                    "Rokt",
                    "Rokt: Failed to clear PayPal pending state",
                    e,
                )
            }
        }
    }

    /**
     * Follows the same rules as loadPendingState: null for a missing, expired or undecodable
     * record, and an expired record is deleted on read.
     */
    fun loadCompletion(): PayPalCompletionRecord? =
        try {
            preferenceUtil.getString(PREF_KEY_COMPLETION)?.let { json ->
                val record =
                    Json.decodeFromString(PayPalCompletionRecord.serializer(), json)
                // Deleting it here means an expired record can no longer match in the duplicate
                // check in initiate.
                if (System.currentTimeMillis() > record.expiresAt) {
                    clearCompletion()
                    null
                } else {
                    record
                }
            }
        } catch (e: Exception) {
            val level = RoktLogLevel.WARNING
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(
                    level,
                    "Rokt",
                    "Rokt: Failed to load PayPal completion",
                    e,
                )
            }
            null
        }

    /**
     * Only one completion record is kept, under a fixed key, so a new record overwrites the
     * earlier one and only the latest order takes part in the duplicate check.
     */
    fun recordCompletion(
        orderId: String,
        sessionId: String,
        cartItemId: String,
        catalogItemId: String,
    ) {
        try {
            val record =
                PayPalCompletionRecord(
                    orderId = orderId,
                    sessionId = sessionId,
                    catalogItemId = catalogItemId,
                    cartItemId = cartItemId,
                    // Completion record is valid for 30 minutes
                    expiresAt = System.currentTimeMillis() + 1_800_000L,
                )
            // A failed encode or save is logged as a warning and not thrown, so callers get no
            // sign that the duplicate check will not work.
            preferenceUtil.saveString(
                PREF_KEY_COMPLETION,
                Json.encodeToString(PayPalCompletionRecord.serializer(), record),
            )
        } catch (e: Exception) {
            val level = RoktLogLevel.WARNING
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(
                    level,
                    "Rokt",
                    "Rokt: Failed to record PayPal completion",
                    e,
                )
            }
        }
    }

    fun clearCompletion() {
        try {
            preferenceUtil.removeKey(PREF_KEY_COMPLETION)
        } catch (e: Exception) {
            val level = RoktLogLevel.WARNING
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(
                    level,
                    "Rokt",
                    "Rokt: Failed to clear PayPal completion",
                    e,
                )
            }
        }
    }

    /**
     * Writes under the single pending key, so a new pending state replaces any earlier one.
     */
    private fun savePendingState(state: PayPalPendingState) {
        try {
            preferenceUtil.saveString(
                PREF_KEY_PENDING,
                Json.encodeToString(PayPalPendingState.serializer(), state),
            )
        } catch (e: Exception) {
            val level = RoktLogLevel.WARNING
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(
                    level,
                    "Rokt",
                    "Rokt: Failed to save PayPal pending state",
                    e,
                )
            }
        }
    }

    /**
     * Build the initialize-purchase request body for a single catalog item.
     */
    internal fun buildInitPurchaseRequest(
        item: PaymentItem,
        totalUpsellPrice: BigDecimal,
        cartItemId: String,
        quantity: Int,
        returnUrl: String,
        cancelUrl: String,
        fulfillmentDetails: FulfillmentDetails?,
    ): InitializePurchaseRequest =
        InitializePurchaseRequest(
            totalPrice = totalUpsellPrice,
            currencyCode = item.currency,
            items =
                listOf(
                    UpsellItem(
                        id = cartItemId,
                        itemId = item.id,
                        quantity = quantity.coerceAtLeast(1),
                        unitPrice = item.amount,
                        totalUpsellPrice = totalUpsellPrice,
                        currencyCode = item.currency,
                    ),
                ),
            fulfillmentDetails = fulfillmentDetails,
            returnUrl = returnUrl,
            cancelUrl = cancelUrl,
            paymentMethodId = PAYPAL_PAYMENT_METHOD_ID,
            paymentProcessorName = PAYPAL_PROCESSOR_NAME,
        )

    /**
     * The subtotal is the passed amount, which initiate sets to totalUpsellPrice; the other three
     * values come from the response's paymentDetails.
     */
    private fun buildCatalogRuntimeData(
        amount: BigDecimal,
        currency: String,
        response: InitializePurchaseResponse,
    ): Map<String, String> {
        // For example " eur " becomes "EUR", and a blank code becomes "USD".
        val normalizedCurrency = currency.trim().uppercase().ifBlank { DEFAULT_CURRENCY_CODE }
        // One formatter is built and used for all four amounts.
        val formatCurrency = buildCurrencyFormatter(normalizedCurrency)
        return mapOf(
            "subtotal" to formatCurrency(amount),
            "tax" to formatCurrency(response.paymentDetails.tax),
            "shipping" to formatCurrency(response.paymentDetails.shippingCost),
            "total" to formatCurrency(response.paymentDetails.totalAmount),
        )
    }

    /**
     * Formats with the device's default locale. If the code is not a currency that
     * java.util.Currency accepts, no formatter is built, and each amount is shown by
     * toPlainString, so 12.50 becomes "12.50".
     */
    private fun buildCurrencyFormatter(currencyCode: String): (BigDecimal) -> String {
        val formatter =
            try {
                NumberFormat.getCurrencyInstance().apply {
                    this.currency = Currency.getInstance(currencyCode)
                }
            } catch (_: Exception) {
                null
            }
        return { amount ->
            formatter?.format(amount) ?: amount.toPlainString()
        }
    }

    /**
     * Preference keys and request constants for this handler.
     */
    private companion object {
        /**
         * Pending state and completion record use separate keys, so clearing one never removes the
         * other.
         */
        const val PREF_KEY_PENDING = "rokt_paypal_pending_state"
        const val PREF_KEY_COMPLETION = "rokt_paypal_completion_record"
        const val DEFAULT_CURRENCY_CODE = "USD"
        const val PAYPAL_PAYMENT_METHOD_ID = "PAYPAL"
        const val PAYPAL_PROCESSOR_NAME = "PayPal"
    }
}
