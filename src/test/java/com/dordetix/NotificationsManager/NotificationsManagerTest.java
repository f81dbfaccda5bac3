/*
 * Calls NotificationsManager's bridge methods directly on a JsContext. It checks push-launch
 * marking, notification data read from the current activity's intent, the live activity session
 * from start to clear, conversation notifications posted from JS, and a debug message fed through
 * the push path. Promise methods go through call(), which hands them a Settled and reads its value
 * or rejectCode. A new context and module are built before each test, so no module state carries
 * between tests.
 */
package com.dordetix.NotificationsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.dordetix.JsContext;
import com.dordetix.MainActivity;
import com.dordetix.Settled;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {
  private JsContext js;
  private NotificationsManager module;

  @Before
  public void setUp() {
    js = new JsContext(RuntimeEnvironment.getApplication());
    // The module holds the JsContext, so its device events land in js.events.
    module = new NotificationsManager(js);
  }

  /**
   * Fails unless the method settles its promise before returning. A resolution that arrives later
   * would leave done false.
   */
  private Settled call(java.util.function.Consumer<Settled> method) {
    Settled settled = new Settled();
    method.accept(settled);
    assertTrue(settled.done);
    return settled;
  }

  @Test
  public void launchSourceIsReadAndAPushLaunchMarked() {
    // markPushLaunch returns the updated launch source as a map. getLaunchSource then reads back
    // the same state, including the push type "chat".
    ReadableMap marked = module.markPushLaunch("chat");
    assertEquals("push", marked.getString("launchSource"));
    assertEquals("chat", module.getLaunchSource().getString("launchPushType"));
    // Not asserted. The test only requires that pushing the launch attributes does not throw.
    module.pushLaunchAttributes();
  }

  @Test
  public void openedNotificationDataComesFromTheActivityIntent() {
    // Extras shaped like a notification tap, plus one key the module should ignore.
    Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("type", "live_activity").putExtra("target", "inbox").putExtra("share_timestamp", "1000")
        .putExtra("unrelated", "x");
    // onHostResume makes this activity the context's current activity, whose intent
    // getNotificationOpenedData reads.
    js.onHostResume(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
    ReadableMap data = (ReadableMap) call(s -> module.getNotificationOpenedData(s)).value;
    assertEquals("live_activity", data.getString("type"));
    assertEquals("inbox", data.getString("target"));
    assertEquals("1000", data.getString("share_timestamp"));
    // Only the known notification keys are copied, so "unrelated" is absent from the result.
    assertTrue(!data.hasKey("unrelated"));
  }

  @Test
  public void liveActivitySessionStartsIsReadFinishedTakenAndCleared() throws Exception {
    long now = System.currentTimeMillis();
    // Times are passed as doubles, the type JS numbers arrive in. endsAt is 86_400_000 ms, or 24
    // hours, after sharedAt.
    JavaOnlyMap session = JavaOnlyMap.of("activityId", "a1", "sharedAt", (double) now,
        "endsAt", (double) (now + 86_400_000L), "strings", JavaOnlyMap.of("link", "ngl.link/me"));
    // The start resolves with "custom_notification" as its presentation.
    assertEquals("custom_notification", call(s -> module.startLiveActivity(session, s)).value);
    JSONObject read = new JSONObject((String) call(s -> module.getLiveActivitySession(s)).value);
    assertEquals("a1", read.getString("activityId"));
    // Without POST_NOTIFICATIONS the blocking setting is "notifications". Once the permission is
    // granted it resolves null.
    assertEquals("notifications", call(s -> module.getLiveActivityBlockingSetting(s)).value);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    assertNull(call(s -> module.getLiveActivityBlockingSetting(s)).value);

    // "bored" is not an accepted end reason, so the promise is rejected with invalid_request,
    // while "logged_out" below is accepted.
    assertEquals("invalid_request", call(s -> module.finishLiveActivity("a1", "bored", s)).rejectCode);
    call(s -> module.finishLiveActivity("a1", "logged_out", s));
    // The state holds the ended session and a pendingEnds queue. The second take finds the queue
    // empty, so taking the state drains it.
    JSONObject state = new JSONObject((String) call(s -> module.takeLiveActivityState(s)).value);
    assertEquals("logged_out", state.getJSONObject("session").getString("endReason"));
    assertEquals("logged_out", state.getJSONArray("pendingEnds").getJSONObject(0).getString("reason"));
    state = new JSONObject((String) call(s -> module.takeLiveActivityState(s)).value);
    assertEquals(0, state.getJSONArray("pendingEnds").length());

    call(s -> module.clearLiveActivity(s));
    // After clearLiveActivity, no session remains and the read resolves null.
    assertNull(call(s -> module.getLiveActivitySession(s)).value);
  }

  @Test
  public void conversationNotificationFromJsPostsOnTheChannelOfItsType() {
    module.showConversationNotification("Come back", "We miss you", "reengagement", JavaOnlyMap.of("target", "inbox"));
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    Notification posted = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("reengagement", posted.getChannelId());
    assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
    // The tap intent carries the type as its "type" extra.
    assertEquals("reengagement", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("type"));
    assertTrue(manager.getNotificationChannel("reengagement") != null);
  }

  @Test
  public void debugMessageTakesThePushPath() throws Exception {
    long now = System.currentTimeMillis();
    // A one-hour session (3_600_000 ms) whose id the debug message targets.
    JavaOnlyMap session = JavaOnlyMap.of("activityId", "a2", "sharedAt", (double) now, "endsAt", (double) (now + 3_600_000L));
    call(s -> module.startLiveActivity(session, s));
    // All values are strings, in the same shape as a live activity push, with sequence "1".
    call(s -> module.sendLiveActivityDebugMessage(JavaOnlyMap.of("type", "live_activity", "kind", "engagement",
        "event", "update", "activity_id", "a2", "view_count", "7", "message_count", "2",
        "shared_at", String.valueOf(now), "ends_at", String.valueOf(now + 3_600_000L), "sequence", "1"), s));
    JSONObject read = new JSONObject((String) call(s -> module.getLiveActivitySession(s)).value);
    // The counts 7 and 2 reach the stored session, as a real push update would.
    assertEquals(7, read.getLong("viewCount"));
    assertEquals(2, read.getLong("messageCount"));
  }
}
