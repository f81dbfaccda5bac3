/*
 * Returns the KType of a nullable String, which is not equal to the non-null String KType.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise7 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<String?>()
}
