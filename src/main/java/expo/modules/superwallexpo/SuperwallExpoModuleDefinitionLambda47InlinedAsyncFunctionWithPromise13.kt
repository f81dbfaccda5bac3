/*
 * Returns the KType for a non-null Map of String keys to non-null values.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise13 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Map<String, Any>>()
}
