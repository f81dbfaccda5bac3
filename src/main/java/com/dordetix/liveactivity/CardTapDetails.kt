package com.dordetix.liveactivity

// What a tap on the card reports.
data class CardTapDetails(
    val target: String,
    val sharedAt: Long,
    val element: String,
    val cardState: String,
    val viewCount: Long,
    val messageCount: Long,
    val presentation: CardPresentation,
)
