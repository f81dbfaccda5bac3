/*
 * Declares an empty singleton object with no members or state.
 */
package com.dordetix.liveactivity

object CardMonitor
