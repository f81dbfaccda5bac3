/*
 * Time state of a card: none, live or ending soon until an end time, or expired.
 */
package com.dordetix.liveactivity

// Time's role on the card.
sealed interface CardStatus {

    data object None : CardStatus
    data class Live(val endsAtMillis: Long) : CardStatus
    data class EndingSoon(val endsAtMillis: Long) : CardStatus
    data object Expired : CardStatus
}
