/*
 * Drives MainActivity under Robolectric and checks what a launch leaves behind:
 * LaunchSourceTracker's snapshot of source, push type and start kind, the Superwall user
 * attributes set from it, the window background, a sign-in link on the intent, and the event sent
 * to JS. Every activity starts from launcher(), and a "type" extra stands in for a notification
 * tap. Tests that read Superwall attributes configure it first. The tracker and lifecycle observer
 * are shared singletons reached through INSTANCE.
 */
package com.dordetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import com.dordetix.NotificationsManager.NotificationsManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.dordetix.launch.LaunchSourceLifecycleObserver;
import com.dordetix.launch.LaunchSourceTracker;
import com.superwall.sdk.Superwall;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Builds a fresh MAIN/LAUNCHER intent aimed at MainActivity on each call, so the extras, action
   * or data that tests chain onto it never leak into another test.
   */
  private static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
  }

  @Test
  public void launcherLaunchStartsColdAndOrganicWithTheWindowBackground() {
    // setup() carries the activity through creation to resume, so the launch is recorded before
    // the asserts read the snapshot.
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
    // With no "type" extra, the launch is organic and has no push type.
    assertEquals(new LaunchSourceTracker.Snapshot("organic", null, "cold"), LaunchSourceTracker.INSTANCE.snapshot());
    // 0xFFFFFFFF is opaque white in ARGB. The cast expects the decor view's background to be a
    // ColorDrawable.
    assertEquals(0xFFFFFFFF, ((ColorDrawable) c.get().getWindow().getDecorView().getBackground()).getColor());
  }

  @Test
  public void notificationLaunchRecordsThePushAndAWarmOnePushesSuperwallAttributes() {
    // Configured before any activity exists, so the later getInstance() calls return a configured
    // Superwall whose attributes can be read.
    Superwall.Companion.configure("test-key");
    Robolectric.buildActivity(MainActivity.class, launcher().putExtra("type", "chat")).setup();
    // The "type" extra turns the launch into a push, and its value "chat" becomes the push type.
    assertEquals(new LaunchSourceTracker.Snapshot("push", "chat", "cold"), LaunchSourceTracker.INSTANCE.snapshot());

    Robolectric.buildActivity(MainActivity.class, launcher().putExtra("type", "new_message")).setup();
    // The second launch's push type, "new_message", rather than the first's "chat", is what lands
    // in the attributes.
    Map<String, Object> attributes = Superwall.Companion.getInstance().getUserAttributes();
    assertEquals("push", attributes.get("launch_source"));
    assertEquals("new_message", attributes.get("launch_push_type"));
  }

  @Test
  public void backgroundingResetsToOrganicAndAWarmNotificationPressPushesItsType() {
    Superwall.Companion.configure("test-key");
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher().putExtra("type", "chat")).setup();
    // The process lifecycle's part: resumed with the activity, then stopped with it.
    LaunchSourceLifecycleObserver.INSTANCE.onResume(ProcessLifecycleOwner.get());
    // The activity is paused and stopped between the observer's onResume and onStop, in the same
    // order the process lifecycle follows.
    c.pause().stop();
    LaunchSourceLifecycleObserver.INSTANCE.onStop(ProcessLifecycleOwner.get());
    // After the process stop, source and push type reset to organic and null, while the start kind
    // stays "cold".
    assertEquals(new LaunchSourceTracker.Snapshot("organic", null, "cold"), LaunchSourceTracker.INSTANCE.snapshot());
    assertEquals("organic", Superwall.Companion.getInstance().getUserAttributes().get("launch_source"));

    // A tap delivered to the already created, stopped activity is recorded with the start kind
    // "background".
    c.newIntent(launcher().putExtra("type", "new_message"));
    assertEquals(new LaunchSourceTracker.Snapshot("push", "new_message", "background"), LaunchSourceTracker.INSTANCE.snapshot());
    assertEquals("new_message", Superwall.Companion.getInstance().getUserAttributes().get("launch_push_type"));
  }

  @Test
  public void signInLinkIsHeldBackDuringCreationAndPutBack() {
    // A view link whose path marks it as a sign-in link. After setup it must again be the intent's
    // data.
    Uri link = Uri.parse("https://app-links.example/__/auth/links?oobCode=1");
    MainActivity activity =
        Robolectric.buildActivity(MainActivity.class, launcher().setAction(Intent.ACTION_VIEW).setData(link)).setup().get();
    assertEquals(link, activity.getIntent().getData());
  }

  @Test
  public void notificationPressWhileRunningReachesJs() {
    JsContext js = new JsContext(RuntimeEnvironment.getApplication());
    // The module is built on JsContext, so the events it emits are captured in js.events.
    new NotificationsManager(js);
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
    c.newIntent(launcher().putExtra("type", "new_message"));
    // One press while the app is running yields exactly one event.
    assertEquals(1, js.events.size());
    assertEquals(NotificationsManager.EVENT_NOTIFICATION_OPENED, js.events.get(0)[0]);
    assertEquals("new_message", c.get().getIntent().getStringExtra("type"));

    // A launcher intent without a "type" extra emits nothing, so the count stays at 1.
    c.newIntent(launcher());
    assertEquals(1, js.events.size());
  }
}
