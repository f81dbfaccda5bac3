/*
 * Returns the KType of a non-null List whose elements are non-null String.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise32 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<List<String>>()
}
