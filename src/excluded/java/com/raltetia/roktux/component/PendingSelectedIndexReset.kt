package com.raltetia.roktux.component

import androidx.compose.runtime.MutableState

/**
 * Clears the pending selected index of the catalog dropdown.
 */
internal suspend fun resetPendingSelectedIndex(pendingSelectedIndex: MutableState<Int?>) {
    // Declared suspend, but it never suspends. This is a plain state write.
    pendingSelectedIndex.value = null
}
