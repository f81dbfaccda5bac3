/*
 * Before each test it grants POST_NOTIFICATIONS, builds the module on a JsContext, creates the
 * messaging service, and starts session "a1" for 24 hours with reshare enabled, which posts the
 * engagement card. Pushes enter through service.onMessageReceived as data-only messages, and card
 * removals arrive as a broadcast to LiveActivityCardReceiver. The main looper is idled after each
 * of these, so posted work finishes before any assert. Cards are fetched from the shadow
 * NotificationManager by tag and id, their text is read by applying their RemoteViews, and session
 * state comes from getLiveActivitySession as JSON.
 */
package com.dordetix.liveactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.dordetix.JsContext;
import com.dordetix.R;
import com.dordetix.Settled;
import com.dordetix.NotificationsManager.NotificationsManager;
import com.dordetix.messaging.NglFirebaseMessagingService;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cards driven as the program joins them: the module's start, pushes through the service, card broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityFlowTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Taken once per test instance. The session start and every cardPush use it, so shared_at and
   * ends_at match the started session.
   */
  private final long now = System.currentTimeMillis();
  private NotificationsManager module;
  private NglFirebaseMessagingService service;

  @Before
  public void setUp() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    module = new NotificationsManager(new JsContext(app));
    // create() runs the service's onCreate before any message is delivered.
    service = Robolectric.buildService(NglFirebaseMessagingService.class).create().get();
    Settled started = new Settled();
    module.startLiveActivity(JavaOnlyMap.of("activityId", "a1", "sharedAt", (double) now,
        "endsAt", (double) (now + 86_400_000L), "isReshareEnabled", true), started);
    // The start settles synchronously and resolves with "custom_notification".
    assertEquals("custom_notification", started.value);
    // Runs whatever the start posted to the main looper before a test looks for the card.
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Takes alternating keys and values. An odd count throws at keysAndValues[i + 1].
   */
  private void push(String... keysAndValues) {
    Map<String, String> data = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
    service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    idle();
  }

  /**
   * A complete live_activity push. Its times match setUp's session, and the sequence is the value
   * that orders updates.
   */
  private void cardPush(String kind, String event, String id, String views, String messages, String sequence) {
    push("type", "live_activity", "kind", kind, "event", event, "activity_id", id, "view_count", views,
        "message_count", messages, "shared_at", String.valueOf(now), "ends_at", String.valueOf(now + 86_400_000L),
        "sequence", sequence);
  }

  /**
   * Returns null when no notification with that tag and id is showing.
   */
  private Notification card(String tag, int id) {
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, id);
  }

  /**
   * Inflates the RemoteViews into a throwaway FrameLayout and reads the TextView with the given
   * id. Any other view type fails the cast.
   */
  private String text(RemoteViews views, int id) {
    return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
  }

  private JSONObject session() throws Exception {
    Settled read = new Settled();
    module.getLiveActivitySession(read);
    return new JSONObject((String) read.value);
  }

  @Test
  public void engagementCardIsPostedUpdatedAndEndedByPushes() throws Exception {
    // Posted by setUp's start under tag "live_activity_engagement" and id 1, showing the English
    // live title.
    Notification posted = card("live_activity_engagement", 1);
    assertNotNull(posted);
    assertEquals(EngagementCardStrings.Companion.getENGLISH().getTitleLive(),
        posted.extras.getString(Notification.EXTRA_TITLE));

    // Sequence 1 sets 12 views and 3 messages, and both appear on the expanded view.
    cardPush("engagement", "update", "a1", "12", "3", "1");
    Notification updated = card("live_activity_engagement", 1);
    assertEquals("12", text(updated.bigContentView, R.id.live_activity_view_count));
    assertEquals("3", text(updated.bigContentView, R.id.live_activity_message_count));

    // Malformed (no sequence) and stale (an old sequence) pushes leave the card as it is.
    push("type", "live_activity", "kind", "engagement", "event", "update", "activity_id", "a1",
        "view_count", "99", "message_count", "9", "shared_at", "1", "ends_at", "2");
    cardPush("engagement", "update", "a1", "50", "5", "1");
    // Both ignored pushes leave the count at 12, from the first sequence-1 update.
    assertEquals(12, session().getLong("viewCount"));

    // Sequence 2 is newer, so the end is applied. The session records "ended_by_push", and the
    // card stays posted with the ended title.
    cardPush("engagement", "end", "a1", "20", "4", "2");
    assertEquals("ended_by_push", session().getString("endReason"));
    assertEquals(EngagementCardStrings.Companion.getENGLISH().getEndedTitle(),
        card("live_activity_engagement", 1).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void reshareCardStartsByPushCardRemovalEndsTheSessionAndClearCancels() throws Exception {
    // A reshare start carries its own activity id and posts a second card, tag
    // "live_activity_reshare" and id 2.
    cardPush("reshare", "start", "reshare-" + now, "5", "1", "1");
    assertNotNull(card("live_activity_reshare", 2));

    // The removal broadcast for "a1" ends the session as "dismissed" and removes the engagement
    // card. Delivery happens during idle().
    app.sendBroadcast(LiveActivityCardReceiver.Companion.intent(app, "com.dordetix.liveactivity.CARD_REMOVED")
        .putExtra("activity_id", "a1"));
    idle();
    assertEquals("dismissed", session().getString("endReason"));
    assertNull(card("live_activity_engagement", 1));

    // Clearing the session, followed by idle(), cancels the reshare card that was still showing.
    module.clearLiveActivity(new Settled());
    idle();
    assertNull(card("live_activity_reshare", 2));
  }

  @Test
  public void conversationPushPostsItsNotificationAndOneWithoutBodyIsDropped() {
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    // The count is taken first because setUp's engagement card is already showing.
    int before = shadowOf(manager).size();
    push("type", "new_message", "title", "New message", "body", "Someone wrote to you", "target", "inbox");
    assertEquals(before + 1, shadowOf(manager).size());
    // The new_message push is posted on the "messages" channel, with the push's title, body and
    // target carried into the notification and its tap intent.
    Notification n = shadowOf(manager).getAllNotifications().stream()
        .filter(x -> "messages".equals(x.getChannelId())).findFirst().get();
    assertEquals("New message", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Someone wrote to you", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("inbox", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("target"));
    push("type", "reengagement", "title", "Come back");
    assertEquals(before + 1, shadowOf(manager).size());
    assertTrue(manager.getNotificationChannel("reengagement") != null);

    // CleverTap's own pushes and new tokens go to CleverTap, which renders nothing unconfigured.
    push("source", "CleverTap", "type", "new_message", "title", "t", "body", "b", "wzrk_pn", "true");
    // Neither the routed push above nor a new token changes the notification count.
    service.onNewToken("token-1");
    assertEquals(before + 1, shadowOf(manager).size());
  }
}
