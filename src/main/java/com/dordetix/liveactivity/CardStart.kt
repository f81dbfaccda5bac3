/*
 * Holds one card start: its kind, share time, source and an optional presentation.
 */
package com.dordetix.liveactivity

data class CardStart(
    val kind: String,
    val sharedAt: Long,
    val source: String,
    val presentation: CardPresentation?,
)
