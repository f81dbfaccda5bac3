/*
 * Picks the sticker layout that CardArtSprites.forCard builds for the renderer.
 */
package com.dordetix.liveactivity

/**
 * Which sprite recipe [CardArtRenderer] draws.
 */
enum class CardArt {
    ENVELOPE,
    CAT,
    EYES_AND_FLAMES,
    FLAMES,
    FIRST_MESSAGE_FLAMES,
    FADED_ENVELOPES,
    TEAR_SMILES
}
