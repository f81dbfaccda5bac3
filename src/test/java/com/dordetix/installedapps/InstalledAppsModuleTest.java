/*
 * Tests InstalledAppsModule.getInstalledApps against Robolectric's shadow package manager.
 * install() registers fake packages. The helper looks up the spec's method reflectively, checks
 * that it carries @ReactMethod, invokes it, and idles the main looper until the promise settles or
 * 10 seconds pass. The result is a JSON string compared as exact text, so key order, app order and
 * null handling all matter.
 */
package com.dordetix.installedapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsModuleTest {
  /**
   * Packages installed through this shadow are what the module sees through the same application's
   * package manager.
   */
  private final ShadowPackageManager pm =
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

  /** Calls getInstalledApps the way the bridge finds it (a @ReactMethod of the spec) and waits. */
  private Object getInstalledApps(ReadableArray named) throws Exception {
    // A one-slot holder filled by the promise callbacks, since a lambda cannot assign a local.
    // null means not yet settled.
    Object[] result = new Object[1];
    Method method = NativeInstalledAppsSpec.class.getDeclaredMethod(
        "getInstalledApps", ReadableArray.class, Promise.class);
    assertTrue(method.isAnnotationPresent(ReactMethod.class));
    // The resolve lambda stores the value. The reject lambda stores the error's first argument, so
    // a rejection also ends the wait and then fails the equality assert.
    method.invoke(new InstalledAppsModule(new BridgeReactContext(RuntimeEnvironment.getApplication())),
        named, new PromiseImpl(v -> result[0] = v[0], e -> result[0] = e[0]));
    // Idles the main looper every 10 ms so that work posted there runs. After 10 seconds the loop
    // gives up and returns null.
    for (long end = System.currentTimeMillis() + 10_000;
        result[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result[0];
  }

  /**
   * Sets the package name on both PackageInfo and its ApplicationInfo. The flags decide the
   * reported isPreinstalled.
   */
  private PackageInfo install(String name, long firstInstallTime, int flags) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.firstInstallTime = firstInstallTime;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.flags = flags;
    pm.installPackage(info);
    return info;
  }

  @Test
  public void reportsInstalledNamedPackagesAndShareTargets() throws Exception {
    // FLAG_SYSTEM is expected to come out as isPreinstalled true.
    install("com.example.chat", 1234L, ApplicationInfo.FLAG_SYSTEM);
    // This package's installer comes from its install source info. The share package sets none, so
    // its installer is null.
    pm.setInstallSourceInfo("com.example.chat", "com.android.vending", "com.android.vending");
    install("com.example.share", 5678L, 0);
    ResolveInfo share = new ResolveInfo();
    share.activityInfo = new ActivityInfo();
    share.activityInfo.packageName = "com.example.share";
    share.activityInfo.name = "com.example.share.ShareActivity";
    pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), share);

    // com.example.absent is not installed and so is left out. The chat package comes before the
    // share package, each with its firstInstallTime.
    assertEquals("{\"hash\":\"dee559d9fa0916b84b386beb2305d16fdfa18731c10278db693bf2f37e3dc8f8\","
            + "\"apps\":[{\"packageName\":\"com.example.chat\",\"firstInstallTime\":1234,"
            + "\"installer\":\"com.android.vending\",\"isPreinstalled\":true},"
            + "{\"packageName\":\"com.example.share\",\"firstInstallTime\":5678,"
            + "\"installer\":null,\"isPreinstalled\":false}]}",
        getInstalledApps(JavaOnlyArray.of("com.example.chat", "com.example.absent")));
  }

  @Test
  public void emptyListStillHashes() throws Exception {
    // With no names and no share targets, the hash field is still present alongside an empty apps
    // array.
    assertEquals("{\"hash\":\"e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855\","
        + "\"apps\":[]}", getInstalledApps(new JavaOnlyArray()));
  }
}
