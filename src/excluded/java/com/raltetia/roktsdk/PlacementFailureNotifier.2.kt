package com.raltetia.roktsdk

/**
 * Lets the view model be passed as a plain failure-message callback.
 */
internal class PlacementFailureNotifier(
    private val receiver: RoktViewModel,
) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.notifyPlacementFailure(message)
    }
}
