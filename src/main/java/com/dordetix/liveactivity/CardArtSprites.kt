/*
 * Holds fixed, read-only sprite lists for each card art and returns one of them through forCard.
 * Each list is built once, when the object is first used, and every call returns the same list
 * instance, so all callers share it. Sprites built with a null image carry an emoji string in its
 * place. Named arguments that a sprite omits take their defaults. Only the envelope art changes
 * with the text rows.
 */
package com.dordetix.liveactivity

/**
 * Hand-placed artwork layers for each card art: which images or emoji paint, where,
 * how big, and at what static rotation. Only what is listed here paints.
 */
object CardArtSprites {
    /**
     * Envelope art for cards with both headline and counts: four envelopes, where the last one
     * leaves blur and opacity at their defaults and is the only one to set zoom.
     */
    private val envelope = listOf(
        ArtSprite(ArtImage.ENVELOPE, size = 65f, centerX = 202f, centerY = 86f, rotation = -15.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, size = 26f, centerX = 251f, centerY = 82f, blur = 3.5f, opacity = 0.3f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 54f, centerX = 237f, centerY = 138f, blur = 2.5f, opacity = 0.5f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 137.5f, centerX = 335.5f, centerY = 101.4f, rotation = 23.2f, zoom = 1.4021f),
    )

    /** Envelope artwork for cards that show only the counts row. */
    private val compactEnvelope = listOf(
        ArtSprite(ArtImage.ENVELOPE, size = 58.5f, centerX = 188f, centerY = 72f, rotation = -15.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, size = 26f, centerX = 251f, centerY = 82f, blur = 3.5f, opacity = 0.3f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 42f, centerX = 235f, centerY = 113f, blur = 2f, opacity = 0.5f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 118f, centerX = 329.4f, centerY = 92.4f, rotation = 23.2f, zoom = 1.4021f),
    )

    /**
     * Three envelopes instead of four. Compared with envelope, it drops the flipped sprite at
     * blur 2.5 and moves the rest; for example, the 23.2 degree sprite goes from size 137.5 to
     * 96.
     */
    private val headlineOnlyEnvelope = listOf(
        ArtSprite(ArtImage.ENVELOPE, size = 40f, centerX = 232f, centerY = 62f, rotation = -15.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, size = 24f, centerX = 268f, centerY = 74f, blur = 3.5f, opacity = 0.3f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 96f, centerX = 332f, centerY = 66f, rotation = 23.2f, zoom = 1.4021f),
    )

    /**
     * Five emoji sprites around one flipped CAT image. Every eyes emoji sets hasStrongGlow, while the
     * single flame leaves hasStrongGlow at its default. The flame's centerY of -31 shows that horizontal
     * positions may be negative.
     */
    private val cat = listOf(
        ArtSprite(null, "👀", size = 13f, centerX = 244f, centerY = 131f, rotation = -12.27f, blur = 2f, hasStrongGlow = true),
        ArtSprite(null, "👀", size = 26f, centerX = 247f, centerY = 64f, rotation = 13.74f, blur = 2f, opacity = 0.5f, hasStrongGlow = true),
        ArtSprite(null, "👀", size = 33f, centerX = 193f, centerY = 89f, rotation = -12.27f, hasStrongGlow = true),
        ArtSprite(ArtImage.CAT, size = 96f, centerX = 308f, centerY = 96f, rotation = 24f, isMirrored = true),
        ArtSprite(null, "🔥", size = 33f, centerX = 323f, centerY = -31f, rotation = 22.33f),
        ArtSprite(null, "👀", size = 33f, centerX = 346f, centerY = 150f, rotation = 16.41f, hasStrongGlow = true),
    )

    /**
     * Uses nearly the same rotations as the cat art, shifted a few units (centerY 131 becomes 127),
     * and adds a flame at size 63. No sprite here sets hasStrongGlow, and there is no cat image.
     */
    private val eyesAndFlames = listOf(
        ArtSprite(null, "👀", size = 13f, centerX = 246f, centerY = 127f, rotation = -12.27f, blur = 2f),
        ArtSprite(null, "👀", size = 26f, centerX = 249f, centerY = 70f, rotation = 13.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(null, "🔥", size = 63f, centerX = 310f, centerY = 98f, rotation = 8.98f),
        ArtSprite(null, "👀", size = 33f, centerX = 195f, centerY = 95f, rotation = -12.27f),
        ArtSprite(null, "🔥", size = 33f, centerX = 325f, centerY = -25f, rotation = 22.33f),
    )

    /**
     * Every sprite is a flame, reusing the rotations of eyesAndFlames in a different order with
     * the eyes swapped for flames. A sixth flame at centerY 145 and 16.41 degrees completes the
     * set.
     */
    private val flames = listOf(
        ArtSprite(null, "🔥", size = 63f, centerX = 306f, centerY = 98f, rotation = 8.98f),
        ArtSprite(null, "🔥", size = 13f, centerX = 246f, centerY = 137f, rotation = -12.27f, blur = 2f),
        ArtSprite(null, "🔥", size = 26f, centerX = 249f, centerY = 70f, rotation = 13.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(null, "🔥", size = 33f, centerX = 195f, centerY = 95f, rotation = -12.27f),
        ArtSprite(null, "🔥", size = 33f, centerX = 325f, centerY = -25f, rotation = 22.33f),
        ArtSprite(null, "🔥", size = 33f, centerX = 355f, centerY = 145f, rotation = 16.41f),
    )

    /**
     * The FIRST_MESSAGE artwork: six flames like [flames], with slightly shifted positions.
     */
    private val firstMessageFlames = listOf(
        ArtSprite(null, "🔥", size = 63f, centerX = 304f, centerY = 92f, rotation = 8.98f),
        ArtSprite(null, "🔥", size = 13f, centerX = 244f, centerY = 131f, rotation = -12.27f, blur = 2f),
        ArtSprite(null, "🔥", size = 26f, centerX = 247f, centerY = 64f, rotation = 13.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(null, "🔥", size = 33f, centerX = 193f, centerY = 89f, rotation = -12.27f),
        ArtSprite(null, "🔥", size = 33f, centerX = 323f, centerY = -31f, rotation = 22.33f),
        ArtSprite(null, "🔥", size = 33f, centerX = 353f, centerY = 139f, rotation = 16.41f),
    )

    /**
     * Four envelopes, each blurred by at least 2 and set to opacity 0.5 or 0.3. The sprite rotated
     * 20.52 degrees has the largest size, 157.
     */
    private val fadedEnvelopes = listOf(
        ArtSprite(ArtImage.ENVELOPE, size = 54f, centerX = 249f, centerY = 138f, blur = 2.5f, opacity = 0.5f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 26f, centerX = 263f, centerY = 82f, blur = 3.5f, opacity = 0.3f, isMirrored = true),
        ArtSprite(ArtImage.ENVELOPE, size = 65f, centerX = 214f, centerY = 86f, rotation = -15.74f, blur = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, size = 157f, centerX = 350f, centerY = 98f, rotation = 20.52f, blur = 2f, opacity = 0.5f),
    )

    /**
     * Six TEAR_SMILE images. Two share blur 5, opacity 0.5 and -38.72 degrees. The other four
     * keep the default blur and opacity, and two of those have no rotation.
     */
    private val tearSmiles = listOf(
        ArtSprite(ArtImage.TEAR_SMILE, size = 26f, centerX = 224f, centerY = 4f, rotation = -38.72f, blur = 5f, opacity = 0.5f),
        ArtSprite(ArtImage.TEAR_SMILE, size = 35f, centerX = 261f, centerY = 78f, rotation = -38.72f, blur = 5f, opacity = 0.5f),
        ArtSprite(ArtImage.TEAR_SMILE, size = 50f, centerX = 199f, centerY = 88f),
        ArtSprite(ArtImage.TEAR_SMILE, size = 39f, centerX = 324f, centerY = 7f),
        ArtSprite(ArtImage.TEAR_SMILE, size = 39f, centerX = 367f, centerY = 63f, rotation = -28.03f),
        ArtSprite(ArtImage.TEAR_SMILE, size = 37f, centerX = 228f, centerY = 132f, rotation = -38.72f),
    )

    /**
     * Picks the artwork for a card. Only the envelope art depends on [textRows]; each row
     * combination has its own artwork set.
     */
    fun forCard(art: CardArt, textRows: CardTextRows): List<ArtSprite> = when (art) {
        // Both this nested when and the outer one are expressions, so each must cover every
        // CardTextRows and CardArt value; a new value will not compile until it is mapped here.
        // For example, ENVELOPE with COUNTS_ONLY returns compactEnvelope.
        CardArt.ENVELOPE -> when (textRows) {
            CardTextRows.HEADLINE_AND_COUNTS -> envelope
            CardTextRows.COUNTS_ONLY -> compactEnvelope
            CardTextRows.HEADLINE_ONLY -> headlineOnlyEnvelope
        }
        CardArt.CAT -> cat
        CardArt.EYES_AND_FLAMES -> eyesAndFlames
        CardArt.FLAMES -> flames
        CardArt.FIRST_MESSAGE_FLAMES -> firstMessageFlames
        CardArt.FADED_ENVELOPES -> fadedEnvelopes
        CardArt.TEAR_SMILES -> tearSmiles
    }
}
