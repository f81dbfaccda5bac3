package com.raltetia.roktsdk.payment.paypal

/**
 * Built-in PayPal redirect URIs, built as custom-scheme URLs from the app's package name.
 *
 * Host mapping:
 *  - RETURN_HOST is used for the return URL.
 *  - CANCEL_HOST is used for the cancel URL.
 */
internal object BuiltInPayPalRedirectUris {
  const val RETURN_HOST: String = "rokt-paypal-return"
  const val CANCEL_HOST: String = "rokt-paypal-cancel"

  data class RedirectUris(
    val returnUrl: String,
    val cancelUrl: String,
  )

  fun forPackage(packageName: String): RedirectUris = RedirectUris(
    returnUrl = "$packageName://$RETURN_HOST",
    cancelUrl = "$packageName://$CANCEL_HOST",
  )
}
