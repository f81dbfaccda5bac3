/*
 * Returns the KType of a nullable String-keyed Map with non-null Any values.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise5 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Map<String, Any>?>()
}
