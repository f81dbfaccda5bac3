/*
 * Turns each finished tap in a pointer-input region into a backward or forward callback, based on
 * where the press began; no state is kept, so each gesture is judged alone.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CatalogGalleryTapNavigationHandler(
    private val onTapBackward: () -> Unit,
    private val onTapForward: () -> Unit
) {
    suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            // A cancelled gesture gives null and ends it with no callback.
            val up = waitForUpOrCancellation() ?: return@awaitEachGesture

            if (!up.isConsumed) {
                // A tap on the left half navigates backward, on the right half forward.
                if (down.position.x < size.width / 2f) {
                    onTapBackward()
                } else {
                    onTapForward()
                }
            }
        }
    }
}
