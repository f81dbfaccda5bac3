/*
 * Contract for registering a DestroyLifecycleHandler with a lifecycle observer.
 */
package com.raltetia.common.api

public interface RoktLifeCycleObserver {
    public fun registerDestroyHandler(destroyHandler: DestroyLifecycleHandler)
}
