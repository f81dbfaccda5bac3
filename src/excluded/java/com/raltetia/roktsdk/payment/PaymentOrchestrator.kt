package com.raltetia.roktsdk.payment

import androidx.activity.ComponentActivity
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.network.api.CartApi
import com.raltetia.network.model.cart.FulfillmentDetails
import com.raltetia.network.model.cart.InitializePurchaseRequest
import com.raltetia.network.model.cart.InitializePurchaseResponse
import com.raltetia.network.model.cart.ShippingAttributes
import com.raltetia.network.model.cart.UpsellItem
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger
import com.raltetia.roktsdk.parseProviderData
import com.raltetia.roktsdk.payment.paypal.BuiltInPayPalHandler
import com.raltetia.roktsdk.payment.paypal.BuiltInPayPalRedirectUris
import com.raltetia.roktsdk.payment.paypal.PayPalBrowserLauncher
import com.raltetia.roktux.event.DevicePayResult
import com.raltetia.roktux.event.RoktUxEvent
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URI
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Routes cart payments and payment-extension registration.
 *
 * Holds the [CartApi], diagnostics, registered [PaymentExtension]s, the built-in PayPal handler
 * and the shared forward-payment service.
 */
internal class PaymentOrchestrator(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {

    /**
     * Volatile so that bindings made on one thread are seen by payment flows on another.
     */
    @Volatile
    internal var cartApi: CartApi? = null
        private set

    @Volatile
    private var diagnosticRepository: RoktDiagnosticRepository? = null

    /**
     * Built-in PayPal handler, bound like [cartApi]/[diagnosticRepository]; null until bound.
     * Holds the pending checkout and completion records.
     */
    @Volatile
    private var payPalHandler: BuiltInPayPalHandler? = null

    /**
     * Opens the PayPal approval page; defaults to [PayPalBrowserLauncher.DEFAULT].
     */
    @Volatile
    internal var payPalBrowserLauncher: PayPalBrowserLauncher = PayPalBrowserLauncher.DEFAULT

    /**
     * The forward-payment callback parked while a PayPal approval page is open, or null when none
     * is. [handlePayPalRedirect] consumes it on return/cancel and the launcher's dismiss callback
     * consumes it on dismiss.
     */
    private val activePayPalForwardCallback = AtomicReference<((DevicePayResult) -> Unit)?>(null)

    /**
     * This service receives the same CartApi and diagnostics bindings as this class through the
     * bind methods.
     */
    internal val forwardPaymentService = ForwardPaymentService()
    /**
     * LinkedHashMap keeps insertion order, which extensionFor and registeredExtensionIds depend
     * on.
     */
    private val extensions = LinkedHashMap<String, PaymentExtension>()

    fun bindCartApi(cartApi: CartApi) {
        this.cartApi = cartApi
        // The forward-payment service gets the same API, so both paths talk to one backend client.
        forwardPaymentService.bindApi(cartApi)
    }

    fun bindDiagnostics(repository: RoktDiagnosticRepository) {
        diagnosticRepository = repository
        forwardPaymentService.bindDiagnostics(repository)
    }

    /** Binds the built-in PayPal handler. */
    fun bindBuiltInPayPalHandler(handler: BuiltInPayPalHandler) {
        payPalHandler = handler
    }

    /**
     * Handles a built-in PayPal return/cancel redirect. Acts only when [token] matches the token of
     * the pending checkout's approval URL: on return, clears the pending state, records the
     * completion and resumes the parked forward-payment callback with [DevicePayResult.Success];
     * on cancel, with [DevicePayResult.Retry]. Returns false for an unexpected [host] or a token
     * that does not match.
     */
    fun handlePayPalRedirect(host: String?, token: String?): Boolean {
        // The host is checked before any pending state is read, so unrelated deep links never
        // touch the handler.
        if (host != "rokt-paypal-return" && host != "rokt-paypal-cancel") {
            // The log level is checked before the call so the message string is not built when
            // WARNING is filtered out.
            if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                RoktLogger.handler(
                    RoktLogLevel.WARNING,
                    "Rokt",
                    "Rokt: Built-in PayPal redirect received an unexpected host: $host",
                    null,
                )
            }
            return false
        }
        // The expected token comes from the pending checkout's approval URL, not from any value
        // stored separately.
        val pending = payPalHandler?.loadPendingState()
        val expectedToken = pending?.let { tokenFromApprovalUrl(it.approvalUrl) }
        // A redirect is accepted only while a pending checkout exists and its approval URL carries
        // the same token. Stale or foreign redirects leave the pending state and the parked
        // callback untouched.
        if (expectedToken == null || token.isNullOrBlank() || token != expectedToken) {
            if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                RoktLogger.handler(
                    RoktLogLevel.WARNING,
                    "Rokt",
                    "Rokt: Ignoring PayPal redirect; token does not match the pending checkout.",
                    null,
                )
            }
            return false
        }
        when (host) {
            "rokt-paypal-return" -> {
                if (RoktLogger.logLevel.priority <= RoktLogLevel.INFO.priority) {
                    RoktLogger.handler(RoktLogLevel.INFO, "Rokt", "Rokt: Built-in PayPal approved by user.", null)
                }
                // Pending state is cleared before the completion is recorded and the callback
                // resumed, so a repeated return redirect fails the token check.
                payPalHandler?.clearPendingState()
                if (pending != null) {
                    payPalHandler?.recordCompletion(
                        pending.orderId,
                        pending.sessionId,
                        pending.cartItemId,
                        pending.catalogItemId,
                    )
                }
                // getAndSet(null) makes this callback fire at most once. Another approval page
                // opened later parks a new callback, which this redirect never sees.
                activePayPalForwardCallback.getAndSet(null)?.let { callback ->
                    callback(DevicePayResult.Success)
                }
            }
            "rokt-paypal-cancel" -> {
                if (RoktLogger.logLevel.priority <= RoktLogLevel.INFO.priority) {
                    RoktLogger.handler(
                        RoktLogLevel.INFO,
                        "Rokt",
                        "Rokt: Built-in PayPal approval cancelled by user.",
                        null,
                    )
                }
                // Cancel keeps the pending checkout, so the same approval URL can be presented
                // again on retry.
                activePayPalForwardCallback.getAndSet(null)?.let { callback ->
                    callback(DevicePayResult.Retry)
                }
            }
        }
        return true
    }

    /** Reads the `token` query parameter of a PayPal approval URL; null when absent, blank or unparsable. */
    private fun tokenFromApprovalUrl(approvalUrl: String): String? = try {
        // URI.query is already percent-decoded, so the token is compared in decoded form.
        URI(approvalUrl).query
            ?.split("&")
            ?.firstOrNull { it.startsWith("token=") }
            ?.substringAfter("token=")
            ?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
            RoktLogger.handler(
                RoktLogLevel.WARNING,
                "Rokt",
                "Rokt: Failed to parse token from PayPal approval URL.",
                e,
            )
        }
        // A URL that cannot be parsed yields null, which makes every redirect for that checkout be
        // rejected.
        null
    }

    /**
     * Backend-integrated entry point. When a pending built-in PayPal checkout matches the
     * forward-payment request, opens its approval URL, parks [onResult] for the PayPal
     * return/cancel redirect ([handlePayPalRedirect]), and returns true. Returns false when no
     * pending checkout matches so [processForwardPaymentCheckout] continues down the standard
     * forward-payment path.
     */
    fun presentPendingBuiltInPayPalForForwardPayment(
        activity: ComponentActivity?,
        cartItemId: String,
        catalogItemId: String,
        sessionId: String?,
        onResult: (DevicePayResult) -> Unit,
    ): Boolean {
        val pending = payPalHandler?.loadPendingState()
        if (pending == null ||
            pending.cartItemId != cartItemId ||
            pending.catalogItemId != catalogItemId ||
            pending.sessionId != (sessionId ?: "")
        ) {
            if (pending != null) {
                if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                    RoktLogger.handler(
                        RoktLogLevel.WARNING,
                        "Rokt",
                        "Rokt: Pending built-in PayPal checkout does not match the forward-payment request; " +
                            "falling through to the standard forward-payment path.",
                        null,
                    )
                }
            }
            return false
        }
        // The pending checkout matched, so true is still returned after the Failure. This keeps
        // the standard forward-payment path from also running, and the pending state is kept.
        if (activity == null) {
            if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                RoktLogger.handler(
                    RoktLogLevel.ERROR,
                    "Rokt",
                    "Rokt: No ComponentActivity available to open the PayPal approval page.",
                    null,
                )
            }
            onResult(DevicePayResult.Failure)
            return true
        }
        // Park the callback before opening; a previously parked callback is resolved as Retry.
        activePayPalForwardCallback.getAndSet(onResult)?.let { displaced ->
            displaced(DevicePayResult.Retry)
        }

        @Suppress("TooGenericExceptionCaught")
        runCatching {
            payPalBrowserLauncher.launch(activity, pending.approvalUrl) {
                // This dismiss callback and the redirect handler both take the parked callback
                // with getAndSet(null), so whichever runs first resolves it. A dismiss that
                // arrives after a return redirect finds null and does nothing, and the callback is
                // never resolved twice.
                activePayPalForwardCallback.getAndSet(null)?.invoke(DevicePayResult.Retry)
            }
        }.onFailure { throwable ->
            if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                RoktLogger.handler(
                    RoktLogLevel.ERROR,
                    "Rokt",
                    "Rokt: Failed to open the PayPal approval page (no browser available?).",
                    throwable,
                )
            }
            // Resolves only the callback parked by this call, or any that replaced it. If the
            // launcher already invoked its dismiss callback, there is nothing left to resolve.
            activePayPalForwardCallback.getAndSet(null)?.invoke(DevicePayResult.Retry)
        }
        // This returns true even when the launcher threw. The parked callback has already been
        // resolved as Retry above, so the caller must not start the standard path.
        return true
    }

    /**
     * Cart device-pay checkout: builds a [PaymentItem] from the event and runs [processPayment]
     * with the contact email, billing and shipping addresses resolved from the event and the
     * partner attributes, then reports the typed result.
     *
     * @param activity the [ComponentActivity] the payment sheet is presented from.
     * @param onEvent session event sink; receives an instant-purchase event before payment starts.
     * @param onResult reports the payment result mapped to a [DevicePayResult].
     */
    @Suppress("LongParameterList")
    fun processDevicePayCheckout(
        event: RoktUxEvent.CartItemDevicePay,
        partnerAttributes: Map<String, String>,
        activity: ComponentActivity,
        sessionId: String?,
        onEvent: (RoktEvent) -> Unit,
        onResult: (DevicePayResult) -> Unit,
    ) {
        val methodType = toPaymentMethodType(event.paymentProvider)
        if (methodType == null) {
            // An unsupported provider fails before any event is sent or payment is started.
            if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                RoktLogger.handler(
                    RoktLogLevel.WARNING,
                    "Rokt",
                    "Rokt: Unsupported payment provider for device pay: ${event.paymentProvider}",
                    null,
                )
            }
            onResult(DevicePayResult.Failure)
            return
        }

        // The instant-purchase event is sent before the item is validated. An invalid PaymentItem
        // therefore still produces this event, followed by Failure.
        onEvent(event.toCartItemInstantPurchase())

        val amount = paymentAmount(event)
        PaymentItem.create(
            id = event.catalogItemId,
            name = event.name.ifBlank { event.description }.ifBlank { event.catalogItemId },
            amount = amount,
            currency = event.currency,
            providerData = parseProviderData(event.providerData),
        ).fold(
            onSuccess = { paymentItem ->
                processPayment(
                    item = paymentItem,
                    method = methodType,
                    context = PaymentContext(
                        email = resolveContextEmail(partnerAttributes),
                        billingAddress = buildContactAddress(event.transactionData?.billingAddress, partnerAttributes)
                            ?: buildContactAddressFromAttributes(partnerAttributes),
                        shippingAddress = buildContactAddress(event.transactionData?.shippingAddress, partnerAttributes)
                            ?: buildContactAddressFromAttributes(partnerAttributes),
                    ),
                    activity = activity,
                    cartItemId = event.cartItemId,
                    totalUpsellPrice = amount,
                    quantity = event.quantity,
                    paymentProvider = cartPaymentProviderWireValue(event.paymentProvider),
                    sessionId = sessionId,
                ) { result ->
                    onResult(result.toDevicePayResult())
                }
            },
            onFailure = { throwable ->
                if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                    RoktLogger.handler(
                        RoktLogLevel.ERROR,
                        "Rokt",
                        "Rokt: Invalid PaymentItem for device pay",
                        throwable,
                    )
                }
                onResult(DevicePayResult.Failure)
            },
        )
    }

    /**
     * Returns the cart item id of the built-in PayPal checkout recorded as completed since the
     * last call, clearing the record so it is reported only once. Empty when there is none.
     */
    fun consumeCompletedDevicePayCartItemIds(): Set<String> {
        // When no handler is bound or no completion is recorded, this returns an empty set without
        // clearing anything.
        val handler = payPalHandler ?: return emptySet()
        val record = handler.loadCompletion() ?: return emptySet()
        // The record is cleared right after it is read, so the same cart item id is reported once.
        handler.clearCompletion()
        return setOf(record.cartItemId)
    }

    /**
     * Registers [paymentExtension] with the SDK. The extension validates [config]; a registration
     * that throws or fails validation is not registered — the failure is logged and reported as a
     * diagnostic. Registering a different extension under an already present
     * [PaymentExtension.id] replaces it and unregisters the previous one.
     */
    fun register(paymentExtension: PaymentExtension, config: Map<String, String>): Boolean {
        // When onRegister throws or returns false, the map is not touched, and any extension
        // already registered under this id stays active.
        val registered = try {
            paymentExtension.onRegister(config)
        } catch (e: Exception) {
            if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                RoktLogger.handler(
                    RoktLogLevel.WARNING,
                    "Rokt",
                    "Rokt: PaymentExtension '${paymentExtension.id}' failed during registration.",
                    e,
                )
            }
            postDiagnostic(
                errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                errorMessage = "Failed to register payment extension: ${paymentExtension.id}",
                severity = SeverityModel.WARNING,
            )
            return false
        }
        if (!registered) {
            if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                RoktLogger.handler(
                    RoktLogLevel.WARNING,
                    "Rokt",
                    "Rokt: PaymentExtension '${paymentExtension.id}' rejected its registration configuration.",
                    null,
                )
            }
            postDiagnostic(
                errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                errorMessage = "Failed to register payment extension: ${paymentExtension.id}",
                severity = SeverityModel.WARNING,
            )
            return false
        }
        // put replaces in place, so a replaced id keeps its original position in registration
        // order.
        val existing = extensions.put(paymentExtension.id, paymentExtension)
        // The identity check keeps a re-registration of the same instance from calling
        // onUnregister on the extension that is now active.
        if (existing != null && existing !== paymentExtension) {
            try {
                existing.onUnregister()
            } catch (e: Exception) {
                if (RoktLogger.logLevel.priority <= RoktLogLevel.WARNING.priority) {
                    RoktLogger.handler(
                        RoktLogLevel.WARNING,
                        "Rokt",
                        "Rokt: PaymentExtension '${existing.id}' failed during replacement cleanup.",
                        e,
                    )
                }
            }
        }
        return true
    }

    /**
     * Built-in PayPal purchase: hands the checkout to the bound [BuiltInPayPalHandler] together
     * with the redirect URIs for the host app's package and the fulfillment details of the
     * shipping address, falling back to the billing address.
     */
    @Suppress("LongParameterList") // one typed checkout request mirroring processDevicePayCheckout's inputs
    private fun processBuiltInPayPalCheckout(
        item: PaymentItem,
        context: PaymentContext,
        activity: ComponentActivity,
        cartItemId: String,
        totalUpsellPrice: BigDecimal,
        quantity: Int,
        sessionId: String?,
        onResult: (PaymentSheetResult) -> Unit,
    ) {
        val handler = payPalHandler
        if (handler == null) {
            if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                RoktLogger.handler(RoktLogLevel.ERROR, "Rokt", "Rokt: Built-in PayPal handler is not bound", null)
            }
            // Without a bound handler, PayPal fails immediately and no request is made.
            onResult(PaymentSheetResult.failed("Built-in PayPal is not available"))
            return
        }
        // The shipping address is preferred here, the opposite of the preparation address order in
        // processPayment.
        val fulfillmentDetails = context.shippingAddress?.toFulfillmentDetails()
            ?: context.billingAddress?.toFulfillmentDetails()
        // The return and cancel URIs are derived from the host app's package, so the redirect
        // comes back to this app.
        val redirectUris = BuiltInPayPalRedirectUris.forPackage(activity.packageName)
        handler.initiate(
            item,
            totalUpsellPrice,
            cartItemId,
            quantity,
            sessionId,
            redirectUris.returnUrl,
            redirectUris.cancelUrl,
            fulfillmentDetails,
            onResult,
        )
    }

    /**
     * Initializes a cart purchase through [CartApi.initializePurchase] and presents the registered
     * [com.raltetia.roktsdk.payment.PaymentExtension] that supports [method]; [PaymentMethodType.PAYPAL]
     * goes through the built-in PayPal handler instead. Delivers exactly one [PaymentSheetResult]
     * on [onResult] once the flow settles.
     */
    @Suppress("LongParameterList") // mirrors the purchase-request surface a caller passes
    fun processPayment(
        item: PaymentItem,
        method: PaymentMethodType,
        context: PaymentContext,
        activity: ComponentActivity,
        cartItemId: String = item.id,
        totalUpsellPrice: BigDecimal = item.amount,
        quantity: Int = 1,
        paymentProvider: String? = null,
        sessionId: String? = null,
        onResult: (PaymentSheetResult) -> Unit,
    ) {
        // PayPal skips the extension lookup and the billing/shipping address requirement. The
        // handler receives whichever address is available, or none.
        if (method == PaymentMethodType.PAYPAL) {
            processBuiltInPayPalCheckout(item, context, activity, cartItemId, totalUpsellPrice, quantity, sessionId, onResult)
            return
        }

        // When several extensions support the method, the first one registered is used.
        val extension = extensionFor(method)
        if (extension == null) {
            if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                RoktLogger.handler(
                    RoktLogLevel.ERROR,
                    "Rokt",
                    "Rokt: No payment extension supports method: ${method.wireValue}",
                    null,
                )
            }
            onResult(PaymentSheetResult.failed("No payment extension supports method: ${method.wireValue}"))
            return
        }

        // The same callback is passed to presentPaymentSheet below. Any further preparePayment
        // call with another address therefore rebuilds and resends the request through this path.
        val callback = PaymentPreparationCallback { address, completion ->
            val api = cartApi
            // cartApi is read when preparation runs, not when processPayment is called, so a later
            // bindCartApi is picked up.
            if (api == null) {
                completion.onResult(null, IllegalStateException("Cart API is not initialized"))
                return@PaymentPreparationCallback
            }
            // The completion, and so onResult, runs on this scope's dispatcher, which is
            // Dispatchers.IO unless another scope is injected. It does not run on the caller's
            // thread.
            scope.launch {
                // Failures while building the request are caught as well as network failures, and
                // both take the same diagnostic and error path.
                runCatching {
                    val request = buildInitializePurchaseRequest(
                        item = item,
                        method = method,
                        context = context,
                        address = address,
                        cartItemId = cartItemId,
                        totalUpsellPrice = totalUpsellPrice,
                        quantity = quantity,
                        paymentProvider = paymentProvider,
                    )
                    api.initializePurchase(clientSessionId = sessionId, request = request)
                }.fold(
                    onSuccess = { deliverPreparation(method, it, sessionId, completion) },
                    onFailure = { error ->
                        if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                            RoktLogger.handler(
                                RoktLogLevel.ERROR,
                                "Rokt",
                                "Rokt: Cart initialize-purchase failed",
                                error,
                            )
                        }
                        // Post the initialize-purchase error diagnostic before the generic
                        // payment-preparation one.
                        val failureMessage = error.localizedMessage ?: error.toString()
                        postDiagnostic(
                            errorType = DiagnosticErrorTypeModel.INITIALIZE_PURCHASE,
                            errorMessage = "error: $failureMessage",
                            severity = SeverityModel.ERROR,
                            sessionId = sessionId,
                        )
                        postDiagnostic(
                            errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                            errorMessage = PAYMENT_PREPARATION_FAILED_ERROR,
                            severity = SeverityModel.WARNING,
                            sessionId = sessionId,
                            additionalInfo = mapOf(
                                "error" to failureMessage,
                            ),
                        )
                        completion.onResult(null, error)
                    },
                )
            }
        }

        // Billing takes precedence over shipping for the preparation address. The request built
        // from it still prefers the shipping address for fulfillment.
        val address = context.billingAddress ?: context.shippingAddress
        if (address == null) {
            onResult(
                PaymentSheetResult.failed(
                    "Payment requires a billing or shipping address. Provide at least one in PaymentContext.",
                ),
            )
            return
        }

        callback.preparePayment(
            address,
            PaymentPreparationResultCallback { preparation, error ->
                if (error != null) {
                    // The retryable flag is derived from the error itself, so the caller can tell
                    // network failures from rejections.
                    onResult(
                        PaymentSheetResult.failed(
                            error.localizedMessage ?: "Payment failed",
                            isRetryableNetworkFailure(error),
                        ),
                    )
                    return@PaymentPreparationResultCallback
                }

                if (preparation == null) {
                    onResult(PaymentSheetResult.failed("Payment preparation returned no result"))
                    return@PaymentPreparationResultCallback
                }

                val clientSecret = preparation.clientSecret

                // Validate every required backend field before presenting the payment sheet.
                when {
                    // Checks run in this order and stop at the first failure. A non-positive total
                    // fails without a diagnostic; the two missing-field cases post one.
                    preparation.totalAmount <= BigDecimal.ZERO -> {
                        onResult(PaymentSheetResult.failed("Payment preparation returned an invalid totalAmount"))
                        return@PaymentPreparationResultCallback
                    }
                    preparation.stripeAccountId.isBlank() -> {
                        postDiagnostic(
                            errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                            errorMessage = PAYMENT_PREPARATION_RESPONSE_VALIDATION_ERROR,
                            severity = SeverityModel.WARNING,
                            sessionId = sessionId,
                            additionalInfo = mapOf(
                                "merchantIdPresent" to "false",
                            ),
                        )
                        onResult(PaymentSheetResult.failed("Payment preparation returned an empty stripeAccountId"))
                        return@PaymentPreparationResultCallback
                    }
                    clientSecret.isNullOrBlank() -> {
                        postDiagnostic(
                            errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                            errorMessage = PAYMENT_PREPARATION_RESPONSE_VALIDATION_ERROR,
                            severity = SeverityModel.WARNING,
                            sessionId = sessionId,
                            additionalInfo = mapOf(
                                "clientSecretPresent" to "false",
                            ),
                        )
                        onResult(PaymentSheetResult.failed("Payment preparation returned an empty clientSecret"))
                        return@PaymentPreparationResultCallback
                    }
                }

                // A quantity of zero or less counts as one, matching the quantity sent in the
                // request. With item.amount 19.995 and quantity 3, the result is 59.985, which
                // HALF_UP rounds to 59.99.
                val multiplier = BigDecimal.valueOf(quantity.coerceAtLeast(1).toLong())
                // Only this locally computed subtotal is rounded. Shipping, tax and total are
                // passed through exactly as the backend returned them.
                val catalogSubtotal = (item.amount * multiplier).setScale(2, RoundingMode.HALF_UP)

                extension.presentPaymentSheet(
                    PaymentPreparationItem(
                        itemId = item.id,
                        itemName = item.name,
                        currency = item.currency,
                        catalogItemAmount = catalogSubtotal,
                        shippingCost = preparation.shippingCost,
                        tax = preparation.tax,
                        totalAmount = preparation.totalAmount,
                        clientSecret = clientSecret,
                        stripeAccountId = preparation.stripeAccountId,
                    ),
                    method,
                    context,
                    activity,
                    callback,
                ) { result: PaymentSheetResult ->
                    if (result.outcome == PaymentSheetOutcome.FAILED) {
                        // Payment-path failure diagnostic with the requested payment-method /
                        // cart-item / catalog-item context.
                        postDiagnostic(
                            errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                            errorMessage = result.errorMessage?.ifBlank { null }
                                ?: PAYMENT_EXTENSION_FAILED_WITHOUT_MESSAGE,
                            severity = SeverityModel.WARNING,
                            sessionId = sessionId,
                            additionalInfo = mapOf(
                                "paymentMethod" to method.wireValue,
                                "cartItemId" to cartItemId,
                                "catalogItemId" to item.id,
                            ),
                        )
                    }
                    // Every sheet result is forwarded, and only FAILED results also post a
                    // diagnostic. When the error message is blank, the fixed message is used
                    // instead.
                    onResult(result)
                }
            },
        )
    }

    /** Returns the registered extension with [id], or null when none matches. */
    fun extensionById(id: String): PaymentExtension? = extensions[id]

    /**
     * Returns the first registered extension, in registration order, that supports [method], or
     * null when none does.
     */
    fun extensionFor(method: PaymentMethodType): PaymentExtension? = extensions.values.firstOrNull { method in it.getSupportedMethods() }

    /** Ids of the currently registered payment extensions, in registration order. */
    fun registeredExtensionIds(): List<String> = extensions.keys.toList()

    /** All [PaymentMethodType]s supported across the registered extensions, plus built-in PayPal when a handler is bound. */
    fun availablePaymentMethods(): Set<PaymentMethodType> {
        // Collecting into a set removes methods that several extensions support.
        val methods = extensions.values.flatMap { it.getSupportedMethods() }.toMutableSet()
        if (payPalHandler != null) methods.add(PaymentMethodType.PAYPAL)
        return methods
    }

    /** True when at least one payment extension has been registered. */
    val hasRegisteredExtension: Boolean
        get() = extensions.isNotEmpty()

    /**
     * Presents a matching pending built-in PayPal checkout when there is one; otherwise hands the
     * event to the forward-payment service, which shows the loading indicator while the request
     * runs and hides it afterwards.
     */
    fun processForwardPaymentCheckout(
        event: RoktUxEvent.CartItemForwardPayment,
        activity: ComponentActivity?,
        sessionId: String?,
        onEvent: (RoktEvent) -> Unit,
        onResult: (DevicePayResult) -> Unit,
    ) {
        // When a pending PayPal checkout takes the request, only the instant-purchase event is
        // sent. No loading indicator is shown.
        if (presentPendingBuiltInPayPalForForwardPayment(activity, event.cartItemId, event.catalogItemId, sessionId, onResult)) {
            onEvent(event.toCartItemInstantPurchase())
            return
        }
        // On the standard path, the instant-purchase event is sent only once loading starts.
        forwardPaymentService.handle(
            event = event,
            sessionId = sessionId,
            onLoadingStart = {
                onEvent(event.toCartItemInstantPurchase())
                onEvent(RoktEvent.ShowLoadingIndicator)
            },
            onLoadingStop = { onEvent(RoktEvent.HideLoadingIndicator) },
            onResult = onResult,
        )
    }

    /** Maps an initialize-purchase success to a [PaymentPreparation], or an error on logical failure. */
    private fun deliverPreparation(
        method: PaymentMethodType,
        response: InitializePurchaseResponse,
        sessionId: String?,
        completion: PaymentPreparationResultCallback,
    ) {
        // A response with success false is turned into an error, so the caller's error branch
        // handles it like a transport failure.
        if (!response.success) {
            completion.onResult(null, IllegalStateException("Cart initialize-purchase rejected by server"))
            return
        }
        // A PayPal purchase requires the backend's `approvalUrl` instead of a `clientSecret`.
        val clientSecret = response.paymentDetails.clientSecret
        val approvalUrl = response.paypalData?.approvalUrl
        if (method == PaymentMethodType.PAYPAL) {
            if (approvalUrl.isNullOrBlank()) {
                completion.onResult(null, IllegalStateException("Cart initialize-purchase missing PayPal approvalUrl"))
                return
            }
        } else if (clientSecret.isNullOrBlank()) {
            postDiagnostic(
                errorType = DiagnosticErrorTypeModel.DEVICE_PAY,
                errorMessage = PAYMENT_PREPARATION_RESPONSE_VALIDATION_ERROR,
                severity = SeverityModel.WARNING,
                sessionId = sessionId,
                additionalInfo = mapOf(
                    "clientSecretPresent" to "false",
                    "merchantIdPresent" to response.paymentDetails.merchantAccountId.isNullOrBlank().not().toString(),
                ),
            )
            completion.onResult(null, IllegalStateException("Cart initialize-purchase missing clientSecret"))
            return
        }
        completion.onResult(
            PaymentPreparation(
                clientSecret = clientSecret,
                stripeAccountId = response.paymentDetails.merchantAccountId.orEmpty(),
                totalAmount = response.paymentDetails.totalAmount,
                shippingCost = response.paymentDetails.shippingCost,
                tax = response.paymentDetails.tax,
                approvalUrl = approvalUrl,
            ),
            null,
        )
    }

    /**
     * Builds the typed [InitializePurchaseRequest] for a purchase, mapping the shipping address
     * (or [address] when that has no complete fulfillment details) to [FulfillmentDetails]. When
     * [paymentProvider] is null or blank, the built-in cart provider for [method]
     * ([builtInCartPaymentProviderWireValue]) is forwarded.
     */
    @Suppress("LongParameterList") // mirrors the purchase-request surface a caller passes
    internal fun buildInitializePurchaseRequest(
        item: PaymentItem,
        method: PaymentMethodType,
        context: PaymentContext,
        address: ContactAddress,
        cartItemId: String,
        totalUpsellPrice: BigDecimal,
        quantity: Int,
        paymentProvider: String?,
    ): InitializePurchaseRequest = InitializePurchaseRequest(
        amount = totalUpsellPrice,
        upsellCurrency = item.currency,
        upsellItems = listOf(
            UpsellItem(
                cartItemId = cartItemId,
                catalogItemId = item.id,
                quantity = quantity.coerceAtLeast(1),
                price = item.amount,
                totalPrice = totalUpsellPrice,
                currency = item.currency,
            ),
        ),
        fulfillmentDetails = context.shippingAddress?.toFulfillmentDetails() ?: address.toFulfillmentDetails(),
        invokedFrom = context.returnUrl,
        cancelInvokedFrom = context.cancelUrl,
        paymentMethod = cartPaymentMethodWireValue(method),
        paymentProvider = paymentProvider.nonBlank() ?: builtInCartPaymentProviderWireValue(method),
    )

    /** Null when any required address field is missing; the name is split at the first space. */
    private fun ContactAddress.toFulfillmentDetails(): FulfillmentDetails? {
        // Only the first space splits the name. "First Middle Last" gives first name "First" and
        // last name "Middle Last". A name with no space gives null for both, because the
        // missing-delimiter default is "".
        val firstName = name.substringBefore(' ', "").ifBlank { null }
        val lastName = name.substringAfter(' ', "").ifBlank { null }
        val attributes = ShippingAttributes(
            address1 = addressLine1 ?: return null,
            city = city ?: return null,
            state = state ?: return null,
            postCode = postalCode ?: return null,
            country = country ?: return null,
            address2 = addressLine2,
            firstName = firstName,
            lastName = lastName,
        )
        return FulfillmentDetails(shippingAttributes = attributes)
    }

    /** The trimmed value, or null when null or empty after trimming. */
    private fun String?.nonBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    /** Posts a diagnostic through [RoktDiagnosticRepository]; a no-op until diagnostics are bound. */
    private fun postDiagnostic(
        errorType: DiagnosticErrorTypeModel,
        errorMessage: String,
        severity: SeverityModel,
        sessionId: String? = null,
        additionalInfo: Map<String, String>? = null,
    ) {
        // Diagnostics posted before bindDiagnostics are dropped, not queued.
        val repository = diagnosticRepository ?: return
        // Posting is asynchronous, so the caller never waits on the repository.
        scope.launch {
            repository.postDiagnostics(
                message = errorType,
                callStackContext = errorMessage,
                severity = severity,
                sessionId = sessionId,
                additionalInfo = additionalInfo,
            )
        }
    }

    /**
     * These messages are posted as diagnostic call-stack context, so changing them changes what
     * reaches the diagnostics backend.
     */
    private companion object {
        const val PAYMENT_EXTENSION_FAILED_WITHOUT_MESSAGE = "Payment extension failed without an error message"
        const val PAYMENT_PREPARATION_FAILED_ERROR = "Payment preparation failed"
        const val PAYMENT_PREPARATION_RESPONSE_VALIDATION_ERROR = "Payment preparation response missing required fields"
    }
}
