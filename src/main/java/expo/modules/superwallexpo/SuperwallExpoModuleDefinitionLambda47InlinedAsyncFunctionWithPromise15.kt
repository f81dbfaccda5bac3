/*
 * Returns the KType for a non-null String-keyed Map whose values may be null.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise15 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Map<String, Any?>>()
}
