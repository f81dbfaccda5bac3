/* Stand-in for the Superwall SDK's identity extension (see stubs/com/superwall/sdk/Superwall.kt). */
package com.superwall.sdk.identity

import com.superwall.sdk.Superwall

fun Superwall.setUserAttributes(attributes: Map<String, Any?>) = mergeUserAttributes(attributes)
