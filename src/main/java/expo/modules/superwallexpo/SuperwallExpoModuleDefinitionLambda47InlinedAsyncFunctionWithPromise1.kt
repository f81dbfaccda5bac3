/*
 * Returns the KType for a non-null String each time it is invoked.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise1 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<String>()
}
