/*
 * Gives each speed level a fade and a slide duration; Unknown uses 500 for both.
 */
package com.raltetia.modelmapper.uimodel

internal enum class AnimationSpeed(
    val fadeInOutDuration: Int,
    val slideInOutDuration: Int,
) {
    Slow(fadeInOutDuration = 1000, slideInOutDuration = 2000),
    Medium(fadeInOutDuration = 400, slideInOutDuration = 1000),
    Fast(fadeInOutDuration = 200, slideInOutDuration = 200),
    Unknown(fadeInOutDuration = 500, slideInOutDuration = 500),
}
