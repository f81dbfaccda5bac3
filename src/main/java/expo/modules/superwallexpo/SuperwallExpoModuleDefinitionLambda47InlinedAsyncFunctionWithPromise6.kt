/*
 * Returns the KType of a nullable Boolean, keeping the nullability mark.
 */
package expo.modules.superwallexpo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SuperwallExpoModuleDefinitionLambda47InlinedAsyncFunctionWithPromise6 : Function0<KType> {
  override operator fun invoke(): KType = typeOf<Boolean?>()
}
