/*
 * Applies FastImageBlurEffectEngine to an ImageView that records the layout listeners registered
 * on it. apply returns the bitmap it was given and keeps it in a view tag. A relayout leaves that
 * tag in place, clean clears both tags, and a second apply on the cleaned view leaves exactly one
 * listener.
 */
package com.dylanvann.fastimage.transformations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastImageBlurEffectEngineTest {
  @Test
  public void blursThroughTheViewKeepingTheBitmapUntilCleaned() {
    List<View.OnLayoutChangeListener> listeners = new ArrayList<>();
    // Each override mirrors the registration into the list and still calls super, so the listener
    // really fires on layout.
    ImageView view = new ImageView(RuntimeEnvironment.getApplication()) {
      @Override public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        listeners.add(listener);
        super.addOnLayoutChangeListener(listener);
      }
      @Override public void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        listeners.remove(listener);
        super.removeOnLayoutChangeListener(listener);
      }
    };
    // A 1080×540 view for a 540×540 bitmap.
    view.layout(0, 0, 1080, 540);
    Bitmap bitmap = Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888);

    // The call returns the same bitmap instance, not a blurred copy.
    assertSame(bitmap, FastImageBlurEffectEngine.apply(bitmap, 10f, view));
    assertSame(bitmap, view.getTag(0xCAFEBABE));
    // A new size blurs again from the kept bitmap and radius.
    view.layout(0, 0, 540, 540);
    // After the relayout the kept bitmap is still the same instance.
    assertSame(bitmap, view.getTag(0xCAFEBABE));

    FastImageBlurEffectEngine.clean(view);
    assertNull(view.getTag(0xCAFEBABE));
    assertNull(view.getTag(0xBABECAFE));
    // A reused view gets one listener again, not one more.
    FastImageBlurEffectEngine.apply(bitmap, 10f, view);
    // A count of 1 means clean removed the earlier listener and the new apply added only one.
    assertEquals(1, listeners.size());
  }
}
