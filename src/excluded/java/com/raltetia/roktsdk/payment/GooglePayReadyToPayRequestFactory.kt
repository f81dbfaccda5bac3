/*
 * Produces the JSON for an is-ready-to-pay check that accepts four card networks with both
 * PAN-only and 3DS cryptogram authentication; only the existingPaymentMethodRequired flag varies
 * between requests.
 */
package com.raltetia.roktsdk.payment

internal object GooglePayReadyToPayRequestFactory {
    fun build(existingPaymentMethodRequired: Boolean): String = """
        {
          "apiVersion": 2,
          "apiVersionMinor": 0,
          "allowedPaymentMethods": [
            {
              "type": "CARD",
              "parameters": {
                "allowedAuthMethods": ["PAN_ONLY", "CRYPTOGRAM_3DS"],
                "allowedCardNetworks": ["VISA", "MASTERCARD", "AMEX", "DISCOVER"]
              }
            }
          ],
          "existingPaymentMethodRequired": $existingPaymentMethodRequired
        }
        """.trimIndent()
}
