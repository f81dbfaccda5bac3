package com.raltetia.core.models

class RoktSdkConfig {
    /**
     * Volatile so a write on one thread is seen by reads on other threads.
     */
    @Volatile
    var initState: InitState = InitState.INIT_FAILED
    var clientTimeoutMilliseconds: Int = 5000
    /**
     * 1800000 ms is 30 minutes.
     */
    var clientSessionTimeoutMilliseconds: Int = 1800000

    /**
     * These are dev-controlled toggles for the SDK.
     * A feature disabled here stays disabled whatever the remote flags say.
     */
    private val localFeatureFlags = mutableMapOf(
        "time-on-site" to false,
        "mobile-sdk-use-sdk-cache" to true,
        "mobile-sdk-use-temporary-font-cache" to false,
    )

    /**
     * These are the remotely provided feature flags.
     * A feature is only enabled when its remote flag is true, and remote can not enable
     * a feature that is disabled by a local flag.
     */
    val remoteFeatureFlags: Map<String, Boolean> = mutableMapOf()

    fun isFeatureFlagEnabled(key: String): Boolean {
        // If the local feature override is turned off then disable this feature
        val isEnabledLocally = localFeatureFlags[key]
        // A key absent from the local map yields null, not false, so the remote flag alone
        // decides.
        if (isEnabledLocally == false)
            return false

        // If the remote feature flag is not turned on for this feature then disable this feature
        return remoteFeatureFlags[key] == true
    }
}
