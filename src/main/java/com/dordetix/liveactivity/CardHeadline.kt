/*
 * Models the card headline as a closed set: singletons for fixed moments, and data classes that
 * carry a milestone number for views and messages. Because the interface is sealed, a when over it
 * can be exhaustive without an else branch.
 */
package com.dordetix.liveactivity

/** One headline per engagement moment. */
sealed interface CardHeadline {
    data object TimeToShare : CardHeadline
    data object FirstView : CardHeadline
    data class Views(val milestone: Long) : CardHeadline
    data object FirstMessage : CardHeadline
    data class Messages(val milestone: Long) : CardHeadline
    data object EndsSoon : CardHeadline
    data object SessionEnded : CardHeadline

    /** End-of-session headline for the empty case. */
    data object SessionEndedEmpty : CardHeadline

    /** Headline saying the link is live, for a card with no engagement counts to lead with. */
    data object LinkIsLive : CardHeadline

    /** No headline. */
    data object None : CardHeadline
}
