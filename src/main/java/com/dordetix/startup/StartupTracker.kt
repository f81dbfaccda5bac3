package com.dordetix.startup

import android.os.Process
import android.os.SystemClock
import android.util.Log

/**
 * Startup timing hooks measured from process start; mark() records a named time and dump()
 * logs every mark so far.
 */
object StartupTracker {
    /**
     * Uptime at process start, on the same clock as SystemClock.uptimeMillis.
     */
    private val t0: Long = Process.getStartUptimeMillis()
    private val marks = mutableListOf<Pair<String, Long>>()

    @Synchronized
    fun mark(name: String) {
        marks += name to SystemClock.uptimeMillis() - t0
    }

    @Synchronized
    fun dump() {
        marks.forEach { (name, ms) -> Log.i("StartupTracker", "$name +${ms}ms") }
    }
}
