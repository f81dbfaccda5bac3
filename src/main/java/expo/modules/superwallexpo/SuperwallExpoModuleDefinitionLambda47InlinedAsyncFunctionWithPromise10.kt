/*
 * Returns the KType for a nullable Map of String keys to non-null Any values.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise10 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Map<String, Any>?>()
}
