/*
 * Reads Superwall.instance.assignments as a Result and settles the promise once. On success it
 * resolves a list with each assignment passed through toJson; on failure it rejects with a
 * CodedException wrapping the error.
 */
package expo.modules.superwallexpo

import com.superwall.sdk.Superwall
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.superwallexpo.json.toJson

class SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunction7 : Function2<Array<Any?>, Promise, Unit> {
  override operator fun invoke(args: Array<Any?>, promise: Promise) {
    val result = Superwall.instance.assignments
    result.onSuccess { promise.resolve(it.map { it.toJson() }) }
    result.onFailure { promise.reject(CodedException(it)) }
  }
}
