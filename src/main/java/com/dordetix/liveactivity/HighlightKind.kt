/*
 * Names the two counters a highlight can refer to, matched from "views" and "messages".
 */
package com.dordetix.liveactivity

/** The kind of milestone highlighted on an engagement card. */
internal enum class HighlightKind {
  VIEWS,
  MESSAGES,
}
