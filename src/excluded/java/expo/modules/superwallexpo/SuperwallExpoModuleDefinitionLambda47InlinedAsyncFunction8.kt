/*
 * Returns the reflected KType of Promise through a no-argument invoke.
 */
package expo.modules.superwallexpo

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunction8 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Promise>()
}
