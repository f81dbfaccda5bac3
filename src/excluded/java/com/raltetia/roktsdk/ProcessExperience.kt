/*
 * Routes a received experience straight into the view model's success-response handling.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.txn.Experience

internal suspend fun RoktViewModel.processExperience(experience: Experience) {
    handleSuccessResponse(experience)
}
