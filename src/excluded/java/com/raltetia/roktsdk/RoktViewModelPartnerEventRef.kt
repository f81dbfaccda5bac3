package com.raltetia.roktsdk

/**
 * Calling this forwards each event to dispatchPartnerEvent on the view model bound at
 * construction.
 */
internal class RoktViewModelPartnerEventRef(
    stateMachineRef: RoktViewModel
) : (RoktEvent) -> Unit by stateMachineRef::dispatchPartnerEvent
