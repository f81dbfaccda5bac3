/*
 * Parses args[0] as a Uri string and passes it to Superwall.handleDeepLink. The promise resolves
 * with the success value, and a failed result resolves false instead of rejecting.
 */
package expo.modules.superwallexpo

import android.net.Uri
import com.superwall.sdk.Superwall
import expo.modules.kotlin.Promise

class SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise18 : Function2<Array<Any?>, Promise, Unit> {
  override operator fun invoke(args: Array<Any?>, promise: Promise) {
    val uri = Uri.parse(args[0] as String)

    Superwall.handleDeepLink(uri).fold(
      onSuccess = { promise.resolve(it) },
      onFailure = { promise.resolve(false) }
    )
  }
}
