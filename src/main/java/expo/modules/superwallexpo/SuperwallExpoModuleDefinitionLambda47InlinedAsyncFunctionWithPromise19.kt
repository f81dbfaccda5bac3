/*
 * Gives the reified KType of non-null String on every invocation.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise19 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<String>()
}
