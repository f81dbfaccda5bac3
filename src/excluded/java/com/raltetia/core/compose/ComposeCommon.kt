/*
 * Provides a composable that keeps one contract instance across recompositions and registers a
 * launcher for it.
 */
package com.raltetia.core.compose

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun launcherForCustomTabActivityResult(): ManagedActivityResultLauncher<InternalUrlV2, Boolean> {
    val contract = remember {
        InternalActivityResultContract()
    }

    // The result is ignored here because closing is reported through the input's onClose, which
    // the contract calls while parsing the result.
    return rememberLauncherForActivityResult(contract = contract, onResult = {})
}
