package com.dordetix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google Play services are absent here, so every Block Store call fails and prefs carry the token. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryStoreModuleTest {
  private final RecoveryStoreModule module =
      new RecoveryStoreModule(new BridgeReactContext(RuntimeEnvironment.getApplication()));

  /** Calls a method the way the bridge finds it (a @ReactMethod of the spec) and waits for the promise. */
  private Object call(String name, Object... args) throws Exception {
    Object[] result = new Object[1];
    Object[] all = Arrays.copyOf(args, args.length + 1);
    all[args.length] = new PromiseImpl(v -> result[0] = v[0], e -> result[0] = e[0]);
    Method method = null;
    for (Method m : NativeRecoveryStoreSpec.class.getDeclaredMethods()) {
      if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) method = m;
    }
    assertNotNull(name + " is no @ReactMethod", method);
    method.invoke(module, all);
    for (long end = System.currentTimeMillis() + 30_000;
        result[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result[0];
  }

  @Test
  public void writeThenReadHitsPrefs() throws Exception {
    assertEquals(true, call("writeToken", "tok-1"));
    ReadableMap read = (ReadableMap) call("readToken");
    assertEquals("tok-1", read.getString("token"));
    assertEquals("hit_prefs", read.getString("status"));
  }

  @Test
  public void clearThenReadMisses() throws Exception {
    assertEquals(true, call("writeToken", "tok-2"));
    // true only when both sinks cleared; the Block Store delete fails here.
    assertEquals(false, call("clearToken"));
    ReadableMap read = (ReadableMap) call("readToken");
    assertEquals("", read.getString("token"));
    // The Block Store leg failed, so the miss is reported as unverified.
    assertEquals("miss_blockstore_unavailable", read.getString("status"));
  }

  @Test
  public void emptyTokenIsRefused() throws Exception {
    assertEquals(false, call("writeToken", ""));
  }
}
