package com.dordetix.startup

import android.os.Process

/**
 * Startup timing hooks measured from process start; mark() and dump()
 * currently record and print nothing.
 */
object StartupTracker {
    /**
     * Uptime at process start, on the same clock as SystemClock.uptimeMillis.
     */
    private val t0: Long = Process.getStartUptimeMillis()
    private val marks = mutableListOf<Pair<String, Long>>()

    @Synchronized
    fun mark(name: String) {
    }

    @Synchronized
    fun dump() {
    }
}
