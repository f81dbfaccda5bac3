/*
 * Returns the KType of a non-null Map whose keys and values are both String.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise26 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Map<String, String>>()
}
