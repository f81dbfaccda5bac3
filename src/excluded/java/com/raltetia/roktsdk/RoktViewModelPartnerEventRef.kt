/*
 * Wraps a RoktViewModel as a plain event callback that forwards each RoktEvent to its
 * dispatchPartnerEvent.
 */
package com.raltetia.roktsdk

internal class RoktViewModelPartnerEventRef(
    viewModel: RoktViewModel
) : (RoktEvent) -> Unit by viewModel::dispatchPartnerEvent
