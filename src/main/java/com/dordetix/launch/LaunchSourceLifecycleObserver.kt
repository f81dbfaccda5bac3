/*
 * Forwards process-wide resume and stop events from ProcessLifecycleOwner to LaunchSourceTracker.
 * On every stop it pushes Superwall attributes after the tracker has reset the source to organic.
 */
package com.dordetix.launch

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Process-level foreground/background tracking for launch attribution. [install] registers it
 * at most once.
 */
object LaunchSourceLifecycleObserver : DefaultLifecycleObserver {

    @Volatile
    private var installed: Boolean = false

    fun install() {
        // The guard keeps repeated install calls from adding the observer twice.
        if (installed) return
        installed = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        LaunchSourceTracker.processResumed()
    }

    override fun onStop(owner: LifecycleOwner) {
        LaunchSourceTracker.onStop()
        SuperwallLaunchAttributes.push()
    }
}
