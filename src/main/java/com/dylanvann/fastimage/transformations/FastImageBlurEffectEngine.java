/*
 * Blurs an ImageView on screen by giving the view a RenderEffect, and leaves the bitmap's pixels
 * as they are. apply stores the bitmap and base radius as view tags and makes sure one
 * layout-change listener is attached. It then scales the radius by the view's current size and
 * hands it to blur. When the view's width or height later changes, the listener reads the tags
 * back and calls apply again, so the radius follows the size. clean removes the effect, the
 * listener and the tags.
 */
package com.dylanvann.fastimage.transformations;

import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;

public class FastImageBlurEffectEngine {
    private static final float BASE_WIDTH = 540f;
    private static final float BASE_HEIGHT = 540f;
    private static final float MAX_BASE_RADIUS = 200f;
    private static final float MIN_BASE_RADIUS = 0.1f;
    /**
     * These are the keys under which the bitmap, the base radius and the layout listener are kept
     * on each view. The class itself holds no per-view state.
     */
    private static final int TAG_BITMAP = 0xCAFEBABE;
    private static final int TAG_RADIUS = 0xBABECAFE;
    private static final int TAG_LISTENER = 0xDEADBEEF;
    public static Bitmap apply(Bitmap bitmap, float baseRadius, ImageView imageView) {
        // The tags are written before the listener is ensured, so a later resize re-applies with
        // the values from this latest call.
        imageView.setTag(TAG_BITMAP, bitmap);
        imageView.setTag(TAG_RADIUS, baseRadius);
        ensureDynamicApply(imageView);
        final var bW = bitmap.getWidth();
        final var bH = bitmap.getHeight();
        // scale the radius by the view size relative to a 540px reference
        final var scaleW = bW / BASE_WIDTH;
        final var scaleH = bH / BASE_HEIGHT;
        int imgW = imageView.getWidth();
        int imgH = imageView.getHeight();
        // bW cancels out, so ratioW is imgW / 540 and ratioH is imgH / 540. For a 1080x540 view,
        // ratio = (2 + 1) / 2 = 1.5, and a base radius of 10 becomes 15.
        final var ratioW = imgW * scaleW / bW;
        final var ratioH = imgH * scaleH / bH;
        final var ratio = (ratioW + ratioH) / 2f;

        final var radius = baseRadius * ratio;
        // Keeps the radius within 0.1..200. A view not yet laid out has width and height 0, which
        // gives ratio 0 and radius 0; that is raised to 0.1 until the listener re-applies after
        // layout.
        final var clamp = Math.max(MIN_BASE_RADIUS, Math.min(MAX_BASE_RADIUS, radius));

        return blur(bitmap, clamp, imageView);
    }

    /**
     * Returns the same bitmap it was given, because the blur exists only in the view's render
     * effect. CLAMP extends the edge pixels past the bounds, and invalidate makes the view redraw
     * with the new effect.
     */
    static Bitmap blur(Bitmap bitmap, float radius, ImageView imageView) {
        imageView.setRenderEffect(
                RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
        imageView.invalidate();
        return bitmap;
    }

    private static void ensureDynamicApply(ImageView imageView) {
        Object tag = imageView.getTag(TAG_LISTENER);
        // Keeps one listener per view. Without this check each apply would add another listener,
        // and every resize would then re-apply once per listener.
        if (tag instanceof View.OnLayoutChangeListener) {
            // already added
            return;
        }

        View.OnLayoutChangeListener listener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // re-apply when view size changed
            if (((right - left) != (oldRight - oldLeft)) || ((bottom - top) != (oldBottom - oldTop))) {
                Object bmpTag = imageView.getTag(TAG_BITMAP);
                // Does nothing if clean has cleared the tags or they hold other types.
                if (!(bmpTag instanceof Bitmap)) return;
                Bitmap bitmap = (Bitmap) bmpTag;
                Object radiusTag = imageView.getTag(TAG_RADIUS);
                if (!(radiusTag instanceof Number)) return;
                float baseRadius = ((Number) radiusTag).floatValue();

                apply(bitmap, baseRadius, imageView);
            }
        };
        imageView.addOnLayoutChangeListener(listener);
        // Stored so that later apply calls find it and clean can remove it.
        imageView.setTag(TAG_LISTENER, listener);
    }
    public static void clean(ImageView imageView) {
        // Accepts null. After clean the view has no effect, listener or tags, so the next apply
        // attaches a fresh listener.
        if (imageView == null) return;
        imageView.setRenderEffect(null);
        imageView.invalidate();
        Object tag = imageView.getTag(TAG_LISTENER);
        if (tag instanceof View.OnLayoutChangeListener) {
            imageView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) tag);
        }
        imageView.setTag(TAG_BITMAP, null);
        imageView.setTag(TAG_RADIUS, null);
        imageView.setTag(TAG_LISTENER, null);
    }
}
