/*
 * Lifecycle stages a message can carry, parsed from "start", "update" and "end".
 */
package com.dordetix.liveactivity

/** Lifecycle event of a live activity message. */
internal enum class LiveActivityEvent {
  START,
  UPDATE,
  END,
}
