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
     * leaves scale and opacity at their defaults and is the only one to set natW.
     */
    private val envelope = listOf(
        ArtSprite(ArtImage.ENVELOPE, yRatio = 65f, ratio = 202f, xRatio = 86f, rotationDegrees = -15.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 26f, ratio = 251f, xRatio = 82f, scale = 3.5f, opacity = 0.3f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 54f, ratio = 237f, xRatio = 138f, scale = 2.5f, opacity = 0.5f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 137.5f, ratio = 335.5f, xRatio = 101.4f, rotationDegrees = 23.2f, natW = 1.4021f),
    )

    /** Envelope artwork for cards that show only the counts row. */
    private val compactEnvelope = listOf(
        ArtSprite(ArtImage.ENVELOPE, yRatio = 58.5f, ratio = 188f, xRatio = 72f, rotationDegrees = -15.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 26f, ratio = 251f, xRatio = 82f, scale = 3.5f, opacity = 0.3f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 42f, ratio = 235f, xRatio = 113f, scale = 2f, opacity = 0.5f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 118f, ratio = 329.4f, xRatio = 92.4f, rotationDegrees = 23.2f, natW = 1.4021f),
    )

    /**
     * Three envelopes instead of four. Compared with envelope, it drops the flipped sprite at
     * scale 2.5 and moves the rest; for example, the 23.2 degree sprite goes from yRatio 137.5 to
     * 96.
     */
    private val headlineOnlyEnvelope = listOf(
        ArtSprite(ArtImage.ENVELOPE, yRatio = 40f, ratio = 232f, xRatio = 62f, rotationDegrees = -15.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 24f, ratio = 268f, xRatio = 74f, scale = 3.5f, opacity = 0.3f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 96f, ratio = 332f, xRatio = 66f, rotationDegrees = 23.2f, natW = 1.4021f),
    )

    /**
     * Five emoji sprites around one flipped CAT image. Every eyes emoji sets tinted, while the
     * single flame leaves tinted at its default. The flame's xRatio of -31 shows that horizontal
     * positions may be negative.
     */
    private val cat = listOf(
        ArtSprite(null, "👀", yRatio = 13f, ratio = 244f, xRatio = 131f, rotationDegrees = -12.27f, scale = 2f, tinted = true),
        ArtSprite(null, "👀", yRatio = 26f, ratio = 247f, xRatio = 64f, rotationDegrees = 13.74f, scale = 2f, opacity = 0.5f, tinted = true),
        ArtSprite(null, "👀", yRatio = 33f, ratio = 193f, xRatio = 89f, rotationDegrees = -12.27f, tinted = true),
        ArtSprite(ArtImage.CAT, yRatio = 96f, ratio = 308f, xRatio = 96f, rotationDegrees = 24f, flipX = true),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 323f, xRatio = -31f, rotationDegrees = 22.33f),
        ArtSprite(null, "👀", yRatio = 33f, ratio = 346f, xRatio = 150f, rotationDegrees = 16.41f, tinted = true),
    )

    /**
     * Uses nearly the same rotations as the cat art, shifted a few units (xRatio 131 becomes 127),
     * and adds a flame at yRatio 63. No sprite here is tinted, and there is no cat image.
     */
    private val eyesAndFlames = listOf(
        ArtSprite(null, "👀", yRatio = 13f, ratio = 246f, xRatio = 127f, rotationDegrees = -12.27f, scale = 2f),
        ArtSprite(null, "👀", yRatio = 26f, ratio = 249f, xRatio = 70f, rotationDegrees = 13.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(null, "🔥", yRatio = 63f, ratio = 310f, xRatio = 98f, rotationDegrees = 8.98f),
        ArtSprite(null, "👀", yRatio = 33f, ratio = 195f, xRatio = 95f, rotationDegrees = -12.27f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 325f, xRatio = -25f, rotationDegrees = 22.33f),
    )

    /**
     * Every sprite is a flame, reusing the rotations of eyesAndFlames in a different order with
     * the eyes swapped for flames. A sixth flame at xRatio 145 and 16.41 degrees completes the
     * set.
     */
    private val flames = listOf(
        ArtSprite(null, "🔥", yRatio = 63f, ratio = 306f, xRatio = 98f, rotationDegrees = 8.98f),
        ArtSprite(null, "🔥", yRatio = 13f, ratio = 246f, xRatio = 137f, rotationDegrees = -12.27f, scale = 2f),
        ArtSprite(null, "🔥", yRatio = 26f, ratio = 249f, xRatio = 70f, rotationDegrees = 13.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 195f, xRatio = 95f, rotationDegrees = -12.27f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 325f, xRatio = -25f, rotationDegrees = 22.33f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 355f, xRatio = 145f, rotationDegrees = 16.41f),
    )

    /**
     * The FIRST_MESSAGE artwork: six flames like [flames], with slightly shifted positions.
     */
    private val firstMessageFlames = listOf(
        ArtSprite(null, "🔥", yRatio = 63f, ratio = 304f, xRatio = 92f, rotationDegrees = 8.98f),
        ArtSprite(null, "🔥", yRatio = 13f, ratio = 244f, xRatio = 131f, rotationDegrees = -12.27f, scale = 2f),
        ArtSprite(null, "🔥", yRatio = 26f, ratio = 247f, xRatio = 64f, rotationDegrees = 13.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 193f, xRatio = 89f, rotationDegrees = -12.27f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 323f, xRatio = -31f, rotationDegrees = 22.33f),
        ArtSprite(null, "🔥", yRatio = 33f, ratio = 353f, xRatio = 139f, rotationDegrees = 16.41f),
    )

    /**
     * Four envelopes, each scaled by at least 2 and set to opacity 0.5 or 0.3. The sprite rotated
     * 20.52 degrees has the largest yRatio, 157.
     */
    private val fadedEnvelopes = listOf(
        ArtSprite(ArtImage.ENVELOPE, yRatio = 54f, ratio = 249f, xRatio = 138f, scale = 2.5f, opacity = 0.5f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 26f, ratio = 263f, xRatio = 82f, scale = 3.5f, opacity = 0.3f, flipX = true),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 65f, ratio = 214f, xRatio = 86f, rotationDegrees = -15.74f, scale = 2f, opacity = 0.5f),
        ArtSprite(ArtImage.ENVELOPE, yRatio = 157f, ratio = 350f, xRatio = 98f, rotationDegrees = 20.52f, scale = 2f, opacity = 0.5f),
    )

    /**
     * Six TEAR_SMILE images. Two share scale 5, opacity 0.5 and -38.72 degrees. The other four
     * keep the default scale and opacity, and two of those have no rotation.
     */
    private val tearSmiles = listOf(
        ArtSprite(ArtImage.TEAR_SMILE, yRatio = 26f, ratio = 224f, xRatio = 4f, rotationDegrees = -38.72f, scale = 5f, opacity = 0.5f),
        ArtSprite(ArtImage.TEAR_SMILE, yRatio = 35f, ratio = 261f, xRatio = 78f, rotationDegrees = -38.72f, scale = 5f, opacity = 0.5f),
        ArtSprite(ArtImage.TEAR_SMILE, yRatio = 50f, ratio = 199f, xRatio = 88f),
        ArtSprite(ArtImage.TEAR_SMILE, yRatio = 39f, ratio = 324f, xRatio = 7f),
        ArtSprite(ArtImage.TEAR_SMILE, yRatio = 39f, ratio = 367f, xRatio = 63f, rotationDegrees = -28.03f),
        ArtSprite(ArtImage.TEAR_SMILE, yRatio = 37f, ratio = 228f, xRatio = 132f, rotationDegrees = -38.72f),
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
