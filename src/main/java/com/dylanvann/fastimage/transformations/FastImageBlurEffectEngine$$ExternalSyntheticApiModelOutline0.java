/*
 * Declares an empty final class in the transformations package, with no members.
 */
package com.dylanvann.fastimage.transformations;

public final class FastImageBlurEffectEngine$$ExternalSyntheticApiModelOutline0 {
}
