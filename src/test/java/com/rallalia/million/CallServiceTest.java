/*
 * Robolectric tests for the ongoing-call foreground service, driven the way Dart drives it. Each
 * test sends a method to the call channel through MainActivity's messenger. It then picks up the
 * service intent that the handler started and delivers it to a single CallService controller. The
 * tests check the foreground notification, the proximity wake lock and the messages queued back to
 * Dart. The tests share one rule: the same service instance must receive every intent, so that
 * state such as the held wake lock carries over between calls.
 */
package com.rallalia.million;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.PowerManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.ChannelCall;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    /**
     * The Robolectric application whose shadow captures started services and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Created lazily on the first call and reused afterwards, so repeated starts in one test reach
     * the same CallService instance.
     */
    private ServiceController<CallService> service;

    @Before
    public void setUp() {
        // The shadow PowerManager has to report proximity wake-lock support, or the audio-call
        // tests could not see the "million:call_ear" lock they inspect.
        shadowOf(app.getSystemService(PowerManager.class))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Dart's call, then the service started as Android would start it. */
    private CallService call(String method, Object args) {
        activity.messenger.send("com.rallalia.million/call", new ChannelCall(method, args));
        // The call-channel handler started the service; the shadow keeps that intent so the test
        // can deliver it by hand.
        final Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) service = Robolectric.buildService(CallService.class, intent).create();
        // Flags 0 and startId 1; the end-action test uses startId 2 for its second delivery to the
        // same controller.
        service.withIntent(intent).startCommand(0, 1);
        // Runs work the handler or service posted to the main looper before the caller makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    /**
     * Idles first so that posted sends reach the list; each entry is channel, method and
     * arguments, in that order.
     */
    private List<Object[]> toDart() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.messenger.toDart;
    }

    @Test
    public void startShowsOngoingCallNotification() {
        // A "since" of 5000 becomes the notification's when and turns on the chronometer; "video"
        // false makes it an audio call.
        final CallService s = call("start", Map.of("name", "Sara", "video", false, "since", 5000L, "ar", false));
        final Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(CallService.NOTIF_ID, shadowOf(s).getLastForegroundNotificationId());
        assertEquals("call_ongoing", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                app.getSystemService(NotificationManager.class).getNotificationChannel("call_ongoing").getImportance());
        assertEquals("📞 Call with Sara", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to go back to the call", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("End", n.actions[0].title.toString());
        // Masking keeps only these two bits, so the check passes whatever other flags the service
        // sets.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE,
                n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE));
        assertEquals(Notification.CATEGORY_CALL, n.category);
        assertEquals(Notification.VISIBILITY_PUBLIC, n.visibility);
        assertTrue(n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertEquals(5000L, n.when);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // An audio call declares only the microphone type; once CAMERA is granted, a video start
        // adds the camera type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, s.getForegroundServiceType());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("start", Map.of("name", "Sara", "video", true, "ar", false));
        assertEquals("📹 Video call with Sara",
                shadowOf(s).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
                s.getForegroundServiceType());
    }

    @Test
    public void missingArgumentsGiveArabicAudioCall() {
        // With null arguments the title falls back to Arabic with an empty name. No chronometer
        // shows because no "since" was given, and the call counts as audio, so a wake lock is
        // taken.
        final Notification n = shadowOf(call("start", null)).getLastForegroundNotification();
        assertEquals("📞 مكالمة مع ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertNotNull(service.get().wakeLock);
    }

    @Test
    public void earLockOnlyForAudioCalls() {
        // "video" is absent, so this is an audio call and the ear lock is acquired.
        final CallService s = call("start", Map.of("name", "A"));
        final PowerManager.WakeLock lock = s.wakeLock;
        assertTrue(lock.isHeld());
        assertEquals("million:call_ear", shadowOf(lock).getTag());
        // A second audio start keeps the same lock object and does not acquire it again, so the
        // count stays at 1.
        call("start", Map.of("name", "A"));
        assertSame(lock, s.wakeLock);
        assertEquals(1, shadowOf(lock).getTimesHeld());
        // Switching to video releases the lock and clears the field.
        call("start", Map.of("name", "A", "video", true));
        assertNull(s.wakeLock);
        assertFalse(lock.isHeld());
    }

    @Test
    public void endActionReportsWithoutStopping() throws Exception {
        final CallService s = call("start", Map.of("name", "A"));
        // The End action's PendingIntent starts the service again; that intent is delivered by
        // hand with a new startId.
        shadowOf(s).getLastForegroundNotification().actions[0].actionIntent.send();
        final Intent end = shadowOf(app).getNextStartedService();
        service.withIntent(end).startCommand(0, 2);
        final Object[] sent = toDart().get(0);
        assertEquals("com.rallalia.million/call", sent[0]);
        assertEquals("end", sent[1]);
        // The service only tells Dart "end" with true; ending the call is left to Dart, so the
        // service does not stop itself.
        assertEquals(true, sent[2]);
        assertFalse(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void stopEndsTheCallOnce() {
        final CallService s = call("start", Map.of("name", "A"));
        final PowerManager.WakeLock lock = s.wakeLock;
        // Two stops give only one "phoneCall" false message to Dart. The second stop has nothing
        // left to end, but the service is still stopped and its notification removed.
        call("stop", null);
        call("stop", null);
        final List<Object[]> sent = toDart();
        assertEquals(1, sent.size());
        assertEquals("phoneCall", sent.get(0)[1]);
        assertEquals(false, sent.get(0)[2]);
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(shadowOf(s).isForegroundStopped());
        assertTrue(shadowOf(s).getNotificationShouldRemoved());
    }

    @Test
    public void swipeEndsTheCall() {
        final CallService s = call("start", Map.of("name", "A"));
        // Removing the task sends "end" followed by "phoneCall" and stops the service; the latest
        // wake lock the shadow created is released.
        s.onTaskRemoved(new Intent());
        final List<Object[]> sent = toDart();
        assertEquals("end", sent.get(0)[1]);
        assertEquals("phoneCall", sent.get(1)[1]);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
