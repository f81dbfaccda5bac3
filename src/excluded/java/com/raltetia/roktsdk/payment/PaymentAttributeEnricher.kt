/*
 * Supplies payment attributes: whether an extension is registered, always as "true" or "false",
 * and the available methods only when there are any. Both values are read through lambdas on each
 * enrich call, so they follow the orchestrator's current state.
 */
package com.raltetia.roktsdk.payment

import com.raltetia.data.api.AttributeEnricher

internal class PaymentAttributeEnricher(
    private val availableMethods: () -> Set<PaymentMethodType>,
    private val extensionRegistered: () -> Boolean,
) : AttributeEnricher {
    constructor(paymentOrchestrator: PaymentOrchestrator) :
        this(paymentOrchestrator::availablePaymentMethods, { paymentOrchestrator.hasRegisteredExtension })

    override fun enrich(): Map<String, String> {
        val attributes = mutableMapOf(PAYMENT_EXTENSION_REGISTERED to extensionRegistered().toString())
        val available = availableMethods()
        if (available.isNotEmpty()) {
            // Sorting by wire value keeps the string stable whatever the set order, so wire values
            // b and a give "a,b".
            attributes[AVAILABLE_PAYMENT_METHODS] = available
                .sortedBy(PaymentMethodType::wireValue)
                .joinToString(",") { it.wireValue }
        }
        return attributes
    }

    private companion object {
        const val AVAILABLE_PAYMENT_METHODS = "availablePaymentMethods"
        const val PAYMENT_EXTENSION_REGISTERED = "paymentExtensionRegistered"
    }
}
