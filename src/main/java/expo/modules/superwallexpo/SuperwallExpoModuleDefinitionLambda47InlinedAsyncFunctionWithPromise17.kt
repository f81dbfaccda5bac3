/*
 * Returns the KType of non-null String, built by reified typeOf.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise17 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<String>()
}
