/*
 * Regroups a flow's values into lists: a producer buffers upstream values in a channel, and a
 * select loop waits for upstream completion, a flush signal or the timeout, whichever comes first.
 * Each drains up to maxSize buffered values and emits them as one list when any were taken.
 */
package com.raltetia.core.coroutine

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Flow<T>.chunk(
    intervalMs: Long,
    maxSize: Int,
    flushSignal: ReceiveChannel<Unit>?
): Flow<List<T>> = channelFlow {
    coroutineScope {
        val upstreamCollection = Job()
        // Capacity maxSize lets the producer run one full chunk ahead before send suspends.
        val upstream = produce(capacity = maxSize) {
            collect { value -> channel.send(value) }
            upstreamCollection.complete()
        }

        // Only the completion branch returns false, so that branch alone ends the loop.
        while (
            select<Boolean> {
                upstreamCollection.onJoin {
                    val remaining = upstream.drainAll(maxSize = maxSize)
                    if (remaining.isNotEmpty()) {
                        send(remaining)
                    }
                    false
                }
                // With a null flushSignal this clause is skipped, leaving completion and timeout.
                flushSignal?.onReceive {
                    val items = upstream.drainAll(maxSize = maxSize)
                    if (items.isNotEmpty()) {
                        send(items)
                    }
                    true
                }
                // The timer restarts on every iteration, so intervalMs counts from the previous
                // event rather than on a fixed schedule.
                onTimeout(timeMillis = intervalMs) {
                    val items = upstream.drainAll(maxSize = maxSize)
                    if (items.isNotEmpty()) {
                        send(items)
                    }
                    true
                }
            }
        ) {
            // loop until upstream completes
        }
    }
}

private fun <T> ReceiveChannel<T>.drainAll(
    accumulator: MutableList<T> = mutableListOf(),
    maxSize: Int
): List<T> {
    while (accumulator.size != maxSize) {
        val result = tryReceive()
        // An empty or normally closed channel gives no exception and ends the drain; a channel
        // closed with a cause rethrows it.
        if (result.isFailure) {
            result.exceptionOrNull()?.let { throw it }
            break
        }
        accumulator.add(result.getOrThrow())
    }

    return accumulator
}
