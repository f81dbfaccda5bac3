/*
 * Records the experiences request start time in the timings repository for this selection id.
 */
package com.raltetia.roktsdk

internal fun RoktViewModel.recordExperiencesRequestStart(currentSelectionId: String) {
    timingsRepository.setExperiencesRequestStartTime(currentSelectionId)
}
