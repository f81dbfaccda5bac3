/*
 * Suspends while the timings repository posts the timings for the given selection id.
 */
package com.raltetia.roktsdk

internal suspend fun RoktViewModel.submitTimings(selectionId: String) {
    timingsRepository.postTimings(selectionId)
}
