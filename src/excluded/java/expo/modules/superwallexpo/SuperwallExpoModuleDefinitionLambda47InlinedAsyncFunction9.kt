/*
 * Does the same as the two-argument variant, but takes the promise from args[0]. A missing first
 * element throws, and a first element that is not a Promise fails the cast.
 */
package expo.modules.superwallexpo

import com.superwall.sdk.Superwall
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.superwallexpo.json.toJson

class SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunction9 : Function1<Array<Any?>, Unit> {
  override operator fun invoke(args: Array<Any?>) {
    val promise = args[0] as Promise
    val result = Superwall.instance.assignments
    result.onSuccess { promise.resolve(it.map { it.toJson() }) }
    result.onFailure { promise.reject(CodedException(it)) }
  }
}
