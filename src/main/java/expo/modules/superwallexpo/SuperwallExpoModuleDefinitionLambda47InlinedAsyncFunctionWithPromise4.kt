/*
 * Returns the non-null String KType; invoke takes no arguments.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise4 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<String>()
}
