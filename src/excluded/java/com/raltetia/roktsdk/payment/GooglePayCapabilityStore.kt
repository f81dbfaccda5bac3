/*
 * Keeps the latest capability status in an atomic reference, so a value written from the checker's
 * coroutine is visible to readers on other threads.
 */
package com.raltetia.roktsdk.payment

import java.util.concurrent.atomic.AtomicReference

internal class GooglePayCapabilityStore(
    initialStatus: GooglePayCapabilityStatus = GooglePayCapabilityStatus.UNRESOLVED,
) {
    private val reference = AtomicReference(initialStatus)

    var status: GooglePayCapabilityStatus
        get() = reference.get()
        set(value) {
            reference.set(value)
        }
}
