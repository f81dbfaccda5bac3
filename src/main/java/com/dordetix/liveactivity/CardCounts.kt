/*
 * Pairs a card's view and message counts as Long values, compared by value.
 */
package com.dordetix.liveactivity

data class CardCounts(val viewCount: Long, val messageCount: Long)
