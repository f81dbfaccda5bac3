package com.dordetix.liveactivity

/**
 * Alert banner behavior for an update.
 */
enum class AlertMode { SILENT, ALERT }
