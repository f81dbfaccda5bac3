/*
 * Holds the fixed set of end-reason strings; the controller ends pushed sessions with
 * ended_by_push, one of them.
 */
package com.dordetix.liveactivity

// The closed set of reasons a card ends.
internal object EndReason {

    val ALL: Set<String> = setOf(
        "expired",
        "restarted",
        "dismissed",
        "ended_by_push",
        "feature_disabled",
        "account_deleted",
        "logged_out",
        "reshared",
        "reshare_disabled",
    )
}
