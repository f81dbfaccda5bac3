/*
 * Suspending entry point that passes a saved experience to handleSavedExperience.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.txn.Experience

internal suspend fun RoktViewModel.processSavedExperience(experience: Experience) {
    handleSavedExperience(experience)
}
