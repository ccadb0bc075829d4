/*
 * Robolectric tests for MainActivity's launch-intent handling and its app, call and push channel
 * methods. launch builds the activity from the launch intent plus optional extras and keeps the
 * controller, so send and toDart always target the most recent activity. The tests cover
 * show-over-lock, push payload hand-off, picture-in-picture, audio reset, restart, stored push
 * settings and cancelling call notifications on resume. A static AudioSwitchManager instance
 * created by one test is cleared after each test.
 */
package com.rallalia.million;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.WindowManager;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.BinaryChannelMessenger;
import unnamed.ChannelCall;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // appMethods creates an AudioSwitchManager; clearing the static instance keeps it from
        // changing callAudioOff in later tests.
        AudioSwitchManager.instance = null;
    }

    private MainActivity launch(Intent extras) {
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are merged into the real launch intent, so its component and category are kept.
        if (extras != null) intent.putExtras(extras);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private Object send(String channel, String method, Object args) {
        // Channel names are the package prefix plus the short name, matching the names the
        // handlers were registered under.
        return controller.get().messenger.send("com.rallalia.million/" + channel, new ChannelCall(method, args));
    }

    private List<Object[]> toDart() {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().messenger.toDart;
    }

    @Test
    public void launchTakesOverLockAndPushPayload() {
        // over_lock turns on show-when-locked, turn-screen-on and keep-screen-on; the push extra
        // becomes the initial payload.
        final MainActivity activity = launch(new Intent().putExtra("over_lock", true).putExtra("push", "{\"type\":\"dm\"}"));
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Without push_action the initial payload's action defaults to "open".
        assertEquals(Map.of("data", "{\"type\":\"dm\"}", "action", "open"), send("push", "initial", null));
        // "unlock" on the call channel takes the activity back off the lock screen.
        send("call", "unlock", null);
        assertFalse(shadowOf(activity).getShowWhenLocked());
        // push_action replaces the default action in the initial payload.
        launch(new Intent().putExtra("push", "p").putExtra("push_action", "accept"));
        assertEquals(Map.of("data", "p", "action", "accept"), send("push", "initial", null));
        // With no push extra, "initial" answers null.
        launch(null);
        assertNull(send("push", "initial", null));
    }

    @Test
    public void tappedNotificationOpensOnce() {
        final MainActivity activity = launch(null);
        final Intent tap = new Intent(app, MainActivity.class).putExtra("push", "p").putExtra("over_lock", true);
        // The same tap intent arrives twice but yields only one "open" message to Dart, and
        // over_lock still applies.
        controller.newIntent(tap);
        controller.newIntent(tap);
        final List<Object[]> sent = toDart();
        assertEquals(1, sent.size());
        assertEquals("com.rallalia.million/push", sent.get(0)[0]);
        assertEquals("open", sent.get(0)[1]);
        assertEquals(Map.of("data", "p", "action", "open"), sent.get(0)[2]);
        assertTrue(shadowOf(activity).getShowWhenLocked());
    }

    @Test
    public void pictureInPicture() {
        // PiP is only exercised when the package manager reports the feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        final MainActivity activity = launch(null);
        // A boolean true turns on auto-enter, and the built params carry a 16:9 aspect ratio.
        send("call", "pip", true);
        assertTrue(activity.autoEnterPip);
        assertTrue(activity.buildPipParams().isAutoEnterEnabled());
        assertEquals(16f / 9f, activity.buildPipParams().getAspectRatioFloat(), 0.001f);
        // pipClose outside PiP mode leaves the task in place; after the mode change below, it
        // moves the task to the back.
        send("call", "pipClose", null);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.enterPictureInPictureMode(activity.buildPipParams());
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        send("call", "pipClose", null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // A non-boolean argument such as "yes" turns auto-enter off.
        send("call", "pip", "yes");
        assertFalse(activity.autoEnterPip);
        // The first message queued for Dart is call/pip with true, which follows the move into PiP
        // above.
        final Object[] pip = toDart().get(0);
        assertEquals("com.rallalia.million/call", pip[0]);
        assertEquals("pip", pip[1]);
        assertEquals(true, pip[2]);
    }

    @Test
    @SuppressWarnings("removal")
    public void appMethods() {
        final MainActivity activity = launch(null);
        final AudioManager audio = app.getSystemService(AudioManager.class);
        // callAudioOff answers null even when no AudioSwitchManager exists.
        assertNull(send("app", "callAudioOff", null));
        new AudioSwitchManager(app);
        // Once a manager exists, callAudioOff puts an in-communication audio mode back to normal.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        send("app", "callAudioOff", null);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // Unknown methods on the app and call channels answer the shared NOT_IMPLEMENTED sentinel.
        assertSame(BinaryChannelMessenger.NOT_IMPLEMENTED, send("app", "nope", null));
        assertSame(BinaryChannelMessenger.NOT_IMPLEMENTED, send("call", "nope", null));
        // This manager allows every permission but throws on exit. If restart ends the process,
        // the test JVM survives, and the failure comes back wrapped in IllegalStateException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            send("app", "restart", null);
        } catch (IllegalStateException expected) {
            assertTrue(expected.getCause() instanceof SecurityException);
        } finally {
            // Restored in finally so that later tests can exit normally.
            System.setSecurityManager(null);
        }
        final Intent restarted = shadowOf(app).getNextStartedActivity();
        // The relaunch intent clears the old task into a new one, and the current activity
        // finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restarted.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushChannelKeepsTokenAndApi() {
        launch(null);
        // The token is read from the "rallalia_push" preferences, so it is null until something
        // writes it there.
        assertNull(send("push", "token", null));
        app.getSharedPreferences("rallalia_push", 0).edit().putString("token", "t1").apply();
        assertEquals("t1", send("push", "token", null));
        // "api" writes the given base URL into the same preferences file.
        send("push", "api", "http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", app.getSharedPreferences("rallalia_push", 0).getString("api", null));
        assertSame(BinaryChannelMessenger.NOT_IMPLEMENTED, send("push", "nope", null));
    }

    @Test
    public void resumeCancelsCallNotifications() {
        launch(null);
        final NotificationManager nm = app.getSystemService(NotificationManager.class);
        final Notification n = new Notification.Builder(app, "social").setSmallIcon(R.drawable.ic_stat_million_en).build();
        // Five call-like ids are posted; on resume three are cancelled, and only 600000 and 200007
        // remain.
        for (int id : new int[] {900007, 999999, 600001, 600000, 200007}) nm.notify(id, n);
        controller.pause().resume();
        assertEquals(2, nm.getActiveNotifications().length);
        assertTrue(shadowOf(nm).getNotification(600000) != null && shadowOf(nm).getNotification(200007) != null);
    }
}
