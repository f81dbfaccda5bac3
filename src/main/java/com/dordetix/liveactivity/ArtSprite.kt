package com.dordetix.liveactivity

/**
 * A recipe for one sticker: which sticker (an image or an emoji), where it sits in
 * the full-card canvas, and how it is transformed.
 *
 * @property image sticker bitmap, or `null` for an emoji sprite
 * @property emoji emoji glyph, only set for text (emoji) sprites
 * @property size the sticker's size
 * @property centerX sticker center x, in full-canvas units
 * @property centerY sticker center y, in full-canvas units
 * @property rotation rotation
 * @property blur glow radius (0 = sharp)
 * @property opacity 0...1
 * @property isMirrored flip the image horizontally
 * @property zoom scale only the image up (>1) within its bounds
 * @property hasStrongGlow amplify the blur for a stronger glow
 */
data class ArtSprite(
    val image: ArtImage? = null,
    val emoji: String? = null,
    val size: Float,
    val centerX: Float,
    val centerY: Float,
    val rotation: Float = 0f,
    val blur: Float = 0f,
    val opacity: Float = 1f,
    val isMirrored: Boolean = false,
    val zoom: Float = 1f,
    val hasStrongGlow: Boolean = false
)
