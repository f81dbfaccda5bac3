/*
 * Wraps a RoktViewModel as a function so each event reaches dispatchPartnerEvent.
 */
package com.raltetia.roktsdk

internal class PartnerEventDispatcher(
    private val receiver: RoktViewModel,
) : (RoktEvent) -> Unit {
    override fun invoke(event: RoktEvent) {
        receiver.dispatchPartnerEvent(event)
    }
}
