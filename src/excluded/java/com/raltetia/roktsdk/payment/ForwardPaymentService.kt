/*
 * Sends a forward-payment purchase for a cart event and reports the outcome through caller
 * callbacks. Callers bind a cart API, and optionally a diagnostic repository, before calling
 * handle. handle checks the event synchronously, then launches the network call on the service
 * scope. Success, a server refusal and a thrown error are folded into one result type, which is
 * then mapped to a device-pay result. A thrown error is also logged and, when a repository is
 * bound, posted as a diagnostic in its own coroutine.
 */
package com.raltetia.roktsdk.payment

import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.network.api.CartApi
import com.raltetia.network.model.cart.PurchaseRequest
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger
import com.raltetia.roktux.event.DevicePayResult
import com.raltetia.roktux.event.RoktUxEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The default scope uses a SupervisorJob on the main dispatcher, so one failed launch does not
 * cancel later ones, and the callbacks run on the main thread.
 */
class ForwardPaymentService(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) {
    /**
     * Volatile because binding may happen on a different thread from handle. handle reads it once
     * into a local, so rebinding does not affect a purchase already launched.
     */
    @Volatile
    internal var cartApi: CartApi? = null
        private set

    @Volatile
    private var diagnosticRepository: RoktDiagnosticRepository? = null

    fun bindApi(cartApi: CartApi) {
        this.cartApi = cartApi
    }

    fun bindDiagnostics(repository: RoktDiagnosticRepository) {
        this.diagnosticRepository = repository
    }

    /**
     * The two early-failure paths call onResult with Failure without calling onStart or onFinish.
     * Only when both a request and an API exist is onStart called; onFinish and then onResult
     * follow later, inside the coroutine.
     */
    fun handle(
        event: RoktUxEvent.CartItemForwardPayment,
        sessionId: String?,
        onStart: () -> Unit,
        onFinish: () -> Unit,
        onResult: (DevicePayResult) -> Unit,
    ) {
        val request: PurchaseRequest? = event.toForwardPaymentRequest()
        if (request == null) {
            val level = RoktLogLevel.WARNING
            // Logs only when the configured level's priority is at or below the warning priority.
            if (RoktLogger.logLevel.priority <= level.priority) {
                RoktLogger.handler(level, "Rokt", "Rokt: CartItemForwardPayment missing valid price details.", null)
            }
            onResult(DevicePayResult.Failure)
            return
        }

        val resolvedApi = cartApi
        if (resolvedApi == null) {
            onResult(DevicePayResult.Failure)
            return
        }

        onStart()
        scope.launch {
            // Any exception from purchase goes to the getOrElse branch. A response with success
            // false instead becomes a Failure that carries the server's reason.
            val result = runCatching {
                resolvedApi.purchase(sessionId, request)
            }.map { response ->
                if (response.success) {
                    ForwardPaymentResult.Success
                } else {
                    ForwardPaymentResult.Failure(
                        reason = response.reason ?: UNKNOWN_FORWARD_PAYMENT_FAILURE_REASON,
                    )
                }
            }.getOrElse { error ->
                val level = RoktLogLevel.ERROR
                if (RoktLogger.logLevel.priority <= level.priority) {
                    RoktLogger.handler(level, "Rokt", "Rokt: Cart purchase failed", error)
                }
                // Only HTTP errors carry a status code; any other error produces "statusCode:
                // null, error: <message>".
                val statusCode = (error as? HttpException)?.code()
                postDiagnostic("statusCode: $statusCode, error: ${error.localizedMessage ?: error}", sessionId)
                ForwardPaymentResult.Failure(
                    reason = error.localizedMessage ?: UNKNOWN_FORWARD_PAYMENT_FAILURE_REASON,
                    retryable = isRetryableNetworkFailure(error),
                )
            }
            // Wrapped so that an exception from either callback is swallowed inside the coroutine.
            // If onFinish throws, onResult is never reached.
            runCatching {
                onFinish()
                onResult(result.toDevicePayResult())
            }
        }
    }

    /**
     * Failures are logged at warning level and become Retry only when flagged retryable; otherwise
     * they become Failure.
     */
    private fun ForwardPaymentResult.toDevicePayResult(): DevicePayResult =
        when (this) {
            is ForwardPaymentResult.Success -> DevicePayResult.Success
            is ForwardPaymentResult.Failure -> {
                val level = RoktLogLevel.WARNING
                if (RoktLogger.logLevel.priority <= level.priority) {
                    RoktLogger.handler(
                        level,
                        "Rokt",
                        "Rokt: Forward payment failed - ${this.reason}, retryable=${this.retryable}",
                        null,
                    )
                }
                if (this.retryable) DevicePayResult.Retry else DevicePayResult.Failure
            }
        }

    /**
     * Does nothing when no repository is bound. The post runs in a separate coroutine, so it does
     * not delay the purchase result.
     */
    private fun postDiagnostic(callStack: String, sessionId: String?) {
        val repo = diagnosticRepository ?: return
        scope.launch {
            repo.postDiagnostics(
                type = DiagnosticErrorTypeModel.FORWARD_PAYMENT,
                callStack = callStack,
                severity = SeverityModel.ERROR,
                sessionId = sessionId,
            )
        }
    }
}
