/*
 * Pairs a milestone kind with its count, which the parser keeps at 1 or more.
 */
package com.dordetix.liveactivity

internal data class Highlight(val kind: HighlightKind, val milestone: Long)
