/*
 * Returns the KType of a nullable Map from String to non-null Any.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise21 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Map<String, Any>?>()
}
