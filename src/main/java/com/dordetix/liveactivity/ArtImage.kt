package com.dordetix.liveactivity

/**
 * The sticker images a sprite can draw.
 */
enum class ArtImage { ENVELOPE, CAT, TEAR_SMILE }
