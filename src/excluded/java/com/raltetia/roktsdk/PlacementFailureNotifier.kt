package com.raltetia.roktsdk

/**
 * Lets placement-failure reporting be passed as a plain (String) -> Unit callback.
 */
internal class PlacementFailureNotifier(
    private val receiver: RoktInternalImplementation,
) : (String) -> Unit {
    override fun invoke(placementViewName: String) {
        receiver.notifyPlacementFailure(placementViewName)
    }
}

/**
 * Lets the view model be passed as a plain placement-failure callback.
 */
internal class ViewModelPlacementFailureNotifier(
    private val receiver: RoktViewModel,
) : (String) -> Unit {
    override fun invoke(placementViewName: String) {
        receiver.notifyPlacementFailure(placementViewName)
    }
}
