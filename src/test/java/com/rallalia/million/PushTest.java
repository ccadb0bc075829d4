/*
 * Robolectric tests for PushService, PushActions and the notification channels they manage. fcm
 * turns key/value pairs into a service intent, the way a push message arrives. The tests then read
 * the active notifications, inflate their big content view and check its buttons. When an activity
 * is resumed, messages go to Dart as JSON instead. Decline tests run a local HTTP server whose URL
 * is set through the push channel's "api" method, and collect each POST's path and body in a
 * queue. MainActivity's static resume flag and event sinks are reset before and after each test.
 */
package com.rallalia.million;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelCall;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);
    private HttpServer server;

    /**
     * Runs both before and after each test. The static fields outlive any one activity, so
     * clearing them keeps a resumed activity from an earlier test from routing later messages to
     * Dart.
     */
    @Before
    @After
    public void reset() {
        MainActivity.isResumed = false;
        MainActivity.pushEventSink = null;
        MainActivity.callEventSink = null;
        if (server != null) server.stop(0);
    }

    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class,
                ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup();
    }

    private void start(Intent intent) {
        // Each delivery uses a fresh service that is created and then started.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Worked example: flags 2 give 2 & 6 = 2 and pass; flags 6 give 6 and fail.
     */
    private void assertOngoing(Notification n) { // ongoing (2), not insistent (4)
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & 6);
    }

    /**
     * Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException when the
     * last key has no value.
     */
    private void fcm(String... kv) {
        final Intent intent = new Intent(ctx, PushService.class);
        for (int i = 0; i < kv.length; i += 2) intent.putExtra(kv[i], kv[i + 1]);
        start(intent);
    }

    private Notification shown(int id) {
        for (StatusBarNotification s : nm.getActiveNotifications()) if (s.getId() == id) return s.getNotification();
        return null;
    }

    private View views(Notification n) {
        // Inflating into a FrameLayout parent gives a real view tree for looking up the custom
        // buttons.
        return n.bigContentView.apply(ctx, new FrameLayout(ctx));
    }

    private String text(View v, int id) {
        final TextView t = v.findViewById(id);
        // Returns null for any view that is not VISIBLE, so hidden buttons can be checked with
        // assertNull.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private Object[] last(MainActivity a) {
        // Latest message to Dart, laid out as channel, method and arguments.
        return a.messenger.toDart.get(a.messenger.toDart.size() - 1);
    }

    @Test
    public void foregroundMessageGoesToDartAsFilteredJson() throws Exception {
        final MainActivity a = launch().get();
        // Only "type" and "num" survive; the google., gcm. and from entries and the message_type
        // and collapse_key entries are dropped. Because the activity is resumed, no notification
        // is posted.
        fcm("type", "dm", "num", "5", "google.c.a", "x", "gcm.n", "y", "from", "z", "message_type", "m",
                "collapse_key", "c");
        final Object[] m = last(a);
        assertEquals("com.rallalia.million/push", m[0]);
        assertEquals("message", m[1]);
        final JSONObject json = new JSONObject((String) m[2]);
        assertEquals(2, json.length());
        assertEquals("dm", json.getString("type"));
        assertEquals("5", json.getString("num"));
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void backgroundChallengeAndDefaultTypesAndChannels() {
        // A stale "calls" channel is set up first so the test can check that it is deleted.
        nm.createNotificationChannel(new NotificationChannel("calls", "old", NotificationManager.IMPORTANCE_HIGH));
        fcm("type", "challenge", "id", "1234567", "kind", "revenge", "lang", "en", "title", "T");
        // Challenge id 1234567 is shown under notification id 35567; elsewhere, id 5 maps to 1005
        // and id 6 to 1006.
        final Notification n = shown(35567);
        assertEquals("challenges", n.getChannelId());
        assertEquals("call", n.category);
        // Challenge invites time out after 60 seconds; dm_call rings time out after 45.
        assertEquals(60000, n.getTimeoutAfter());
        assertEquals("T", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        final View v = views(n);
        // The accept label includes the "kind" value, and "lang" en picks English labels and
        // channel names.
        assertEquals("\ud83d\udd25  Accept revenge", text(v, R.id.btn_yes));
        assertEquals("\u2715  Decline", text(v, R.id.btn_no));
        assertEquals("Game invites", nm.getNotificationChannel("challenges").getName());
        assertNull(nm.getNotificationChannel("calls"));
        for (String id : new String[] {"challenges", "social", "news", "call_ring", "reminders"}) {
            assertNotNull(id, nm.getNotificationChannel(id));
        }
        final NotificationChannel ring = nm.getNotificationChannel("call_ring");
        assertNotNull(ring.getSound());
        assertTrue(ring.shouldVibrate());

        // A later Arabic message renames the existing channels, so their names follow the most
        // recent lang.
        fcm("type", "gift", "num", "12", "lang", "ar");
        final Notification g = shown(300012);
        assertEquals("social", g.getChannelId());
        assertEquals("\ud83c\udf81  \u0627\u0633\u062a\u0644\u0645 \u0647\u062f\u064a\u062a\u0643", text(views(g), R.id.btn_yes));
        assertEquals("\u062f\u0639\u0648\u0627\u062a \u0627\u0644\u0644\u0639\u0628", nm.getNotificationChannel("challenges").getName());
    }

    @Test
    public void backgroundCallsAndReminder() {
        // With a "dt" value, dm_call offers Decline and Answer as notification actions and hides
        // the custom button row; its full-screen intent carries over_lock.
        fcm("type", "dm_call", "num", "7", "dt", "d", "lang", "en");
        Notification n = shown(900007);
        assertEquals("call_ring", n.getChannelId());
        assertEquals(45000, n.getTimeoutAfter());
        assertEquals("\u2715  Decline", "" + n.actions[0].title);
        assertEquals("\ud83d\udcde  Answer", "" + n.actions[1].title);
        assertEquals(View.GONE, views(n).findViewById(R.id.buttons).getVisibility());
        assertTrue(shadowOf(n.fullScreenIntent).getSavedIntent().getBooleanExtra("over_lock", false));
        assertOngoing(n);

        // Without "dt" there are no actions, and only the Answer button shows in the custom view.
        fcm("type", "dm_call", "num", "8", "lang", "en");
        n = shown(900008);
        assertNull(n.actions);
        assertEquals("\ud83d\udcde  Answer", text(views(n), R.id.btn_yes));
        assertNull(text(views(n), R.id.btn_no));

        // support_call needs no num and has a fixed id.
        fcm("type", "support_call");
        n = shown(600001);
        assertEquals("call", n.category);
        assertNull(text(views(n), R.id.btn_no));
        assertOngoing(n);

        // Reminders use the "body" as big text and offer one "Play now" action.
        fcm("type", "reminder", "rid", "42", "lang", "en", "body", "B");
        n = shown(700042);
        assertEquals("reminders", n.getChannelId());
        assertEquals("B", "" + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        assertEquals("Play now", "" + n.actions[0].title);
    }

    @Test
    public void noTypeMakesChannelsOnly() {
        // A message with no type still creates the channels but posts nothing.
        fcm("title", "x");
        assertNotNull(nm.getNotificationChannel("reminders"));
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void dmMissedCancelsThatCall() {
        // dm_missed cancels only the ring with the same num and leaves the other call showing.
        fcm("type", "dm_call", "num", "7");
        fcm("type", "dm_call", "num", "8");
        fcm("type", "dm_missed", "num", "7");
        assertNull(shown(900007));
        assertNotNull(shown(900008));
    }

    @Test
    public void tokenIsStoredAndSentToDart() {
        final MainActivity a = launch().get();
        // A token intent is saved in preferences and also sent to Dart as "token".
        start(new Intent(ctx, PushService.class).putExtra("token", "t1"));
        assertEquals("t1", ctx.getSharedPreferences("rallalia_push", 0).getString("token", null));
        final Object[] m = last(a);
        assertEquals("token", m[1]);
        assertEquals("t1", m[2]);
    }

    private LinkedBlockingQueue<String> serve(MainActivity a) throws Exception {
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port. The handler records "path body" and replies 200
        // with no body, because of the -1 length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestURI().getPath() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        // Points the push API base URL at the local server through the channel, the same way Dart
        // does.
        a.messenger.send("com.rallalia.million/push",
                new ChannelCall("api", "http://127.0.0.1:" + server.getAddress().getPort()));
        return got;
    }

    private JSONObject body(LinkedBlockingQueue<String> q, String path) throws Exception {
        // The POST runs off the main thread, so this waits up to five seconds instead of assuming
        // it has already arrived.
        final String got = q.poll(5, TimeUnit.SECONDS);
        assertNotNull(got);
        assertTrue(got, got.startsWith(path + " "));
        return new JSONObject(got.substring(path.length() + 1));
    }

    @Test
    public void declinesCancelAndPostToApi() throws Exception {
        final ActivityController<MainActivity> c = launch();
        final LinkedBlockingQueue<String> got = serve(c.get());
        // Pausing clears the resumed state, so the next push is shown as a notification instead of
        // going to Dart.
        c.pause();
        fcm("type", "challenge", "id", "5", "dt", "d1");
        // The click fires the button's PendingIntent; idling delivers the broadcast to
        // PushActions, which cancels and posts.
        views(shown(1005)).findViewById(R.id.btn_no).performClick();
        idle();
        assertNull(shown(1005));
        JSONObject b = body(got, "/challenge/decline");
        assertEquals("5", b.getString("id"));
        assertEquals("d1", b.getString("dt"));

        fcm("type", "dm_call", "num", "3", "dt", "d2", "call", "c9");
        // For a dm_call with dt, Decline is the first action.
        shown(900003).actions[0].actionIntent.send();
        idle();
        assertNull(shown(900003));
        b = body(got, "/call/decline");
        assertEquals("c9", b.getString("call"));
        assertEquals("d2", b.getString("dt"));
        // The decline receiver used goAsync so that the network POST could outlive onReceive.
        assertTrue(wentAsync());
    }

    @Test
    public void noPostWithoutApiAndOtherActionIgnored() {
        fcm("type", "challenge", "id", "6");
        // An intent with an unknown action leaves the notification alone.
        new PushActions().onReceive(ctx, new Intent("x.OTHER").putExtra("push", "{\"id\":\"6\"}"));
        assertNotNull(shown(1006));
        // With no API URL stored, decline still cancels the notification but makes no request.
        views(shown(1006)).findViewById(R.id.btn_no).performClick();
        idle();
        assertNull(shown(1006));
        assertFalse(wentAsync()); // goAsync comes only before the POST
    }

    private boolean wentAsync() {
        // Looks up the registered receiver for the decline action and asks its shadow whether
        // goAsync was called.
        return shadowOf(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(PushActions.ACTION_DECLINE)).get(0)).wentAsync();
    }
}
