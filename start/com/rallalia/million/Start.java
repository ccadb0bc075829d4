/*
 * Runs MainActivity as an interactive session. Each line read from standard input becomes a
 * channel call, an intent, an alarm firing or a lifecycle step, and the session then prints the
 * state it leads to. run sets up device features and the launch intent, optionally taking extras
 * from a leading launch line, and then passes each line to step. After every command that acts,
 * settle idles the main looper and carries out the service starts, stops and activity starts the
 * app queued, until a round changes nothing. report then prints the reply, activity state, new
 * messages to Dart, running services, alarms and notifications. The fields keep state between
 * commands: live controllers, printed message count, start ids and a simulated clock.
 */
package com.rallalia.million;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import unnamed.BinaryChannelMessenger;
import unnamed.ChannelCall;

/**
 * The start: runs the app under Robolectric and plays the Flutter side and Android from lines on
 * standard input (see README). It is not a test; it lives outside src/test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * One controller per service class, created on the first start and removed on stop, so
     * repeated starts reach the same instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Replaced whenever a started activity intent is not delivered to the current activity.
     */
    private ActivityController<MainActivity> activity;
    private Intent launchIntent;
    private Application app;
    /**
     * Index of the first toDart message not yet printed, so each report prints only new messages.
     */
    private int sent;
    /**
     * Increases on every start command, so each onStartCommand gets a new start id.
     */
    private int startId;
    /**
     * Simulated time for alarms; it is only ever raised.
     */
    private long clock;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone: it has a proximity sensor and picture-in-picture.
        shadowOf(app.getSystemService(PowerManager.class))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Uses the package's launcher intent, so the activity starts the way a tap on the app icon
        // would.
        launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // System properties set the first extras; a launch line below may override push and
        // push_action, while over_lock can only be turned on, never off.
        putExtra("push", System.getProperty("push"));
        putExtra("push_action", System.getProperty("push_action"));
        if (Boolean.getBoolean("over_lock")) launchIntent.putExtra("over_lock", true);
        // Only the first line may be a launch command. It is read before the activity is built so
        // its extras reach onCreate, and the next line is then read so the loop starts at the
        // first real command.
        String line = in.readLine();
        if (line != null && line.startsWith("launch")) {
            // Skips the six letters of launch; the rest must be a JSON object, and a key it lacks
            // leaves the earlier extra in place because null values are not written.
            final JSONObject extras = new JSONObject(line.substring(6).trim());
            putExtra("push", extras.optString("push", null));
            putExtra("push_action", extras.optString("push_action", null));
            if (extras.optBoolean("over_lock")) launchIntent.putExtra("over_lock", true);
            line = in.readLine();
        }
        activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
        System.out.println("launched MainActivity" + (launchIntent.getExtras() != null ? " with " + launchIntent.getExtras() : ""));
        // Work queued during launch is carried out before the first report, which prints no reply
        // line.
        settle();
        report(null);
        for (; line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // A command that throws is printed and the session goes on; only a false from step
                // ends it.
                if (!step(line)) return;
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void putExtra(String key, String value) {
        if (value != null) launchIntent.putExtra(key, value);
    }

    /** Acts on one line; false when the app's process ended. */
    private boolean step(String line) throws Exception {
        // Splits into at most three parts so the third keeps its spaces: call name {"a": 1} gives
        // call, name and the JSON text.
        final String[] parts = line.split("\\s+", 3);
        final String cmd = parts[0];
        final String rest = line.substring(cmd.length()).trim();
        Object reply = null;
        boolean replied = false;
        switch (cmd) {
            case "call":
            case "app":
            case "push": {
                // The JSON becomes plain maps, lists and values; with no third part the arguments
                // are null.
                final Object args = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
                final ChannelCall call = new ChannelCall(parts[1], args);
                final BinaryChannelMessenger messenger = activity.get().messenger;
                // Handled apart because the app ends its process after replying.
                if (cmd.equals("app") && parts[1].equals("restart")) {
                    return restart(messenger, call);
                }
                // The command word picks the channel, so call, app and push reach three different
                // handlers.
                reply = messenger.send("com.rallalia.million/" + cmd, call);
                replied = true;
                break;
            }
            case "fcm": {
                final Intent intent = new Intent(app, PushService.class)
                        .setAction("com.google.firebase.MESSAGING_EVENT");
                final JSONObject data = new JSONObject(rest);
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    // Every value is stored as a string extra, with nested objects as their JSON
                    // text.
                    intent.putExtra(key, data.get(key).toString());
                }
                // startService only queues the intent; settle creates the service and runs its
                // start command.
                app.startService(intent);
                break;
            }
            case "token":
                app.startService(new Intent(app, PushService.class).putExtra("token", rest));
                break;
            case "tap":
                tap(parts);
                break;
            case "alarm":
                alarm();
                break;
            case "boot":
                // Limited to the app's package so only its own receivers get the boot broadcast.
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
                break;
            case "pause":
                activity.pause();
                break;
            case "resume":
                activity.resume();
                break;
            case "leave":
                activity.userLeaving();
                // API 31+: the system enters picture-in-picture itself when auto-enter is on.
                final MainActivity main = activity.get();
                // Only when the app's params enable auto-enter and the activity is not already in
                // picture-in-picture; the mode-change callback is then called here directly.
                if (main.buildPipParams().isAutoEnterEnabled() && !main.isInPictureInPictureMode()) {
                    main.enterPictureInPictureMode(main.buildPipParams());
                    main.onPictureInPictureModeChanged(true, main.getResources().getConfiguration());
                }
                break;
            case "swipe":
                for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
                    // Each running service gets onTaskRemoved with the launch intent as the
                    // removed task's intent.
                    service.get().onTaskRemoved(launchIntent);
                }
                break;
            default:
                System.out.println("unknown line; see README");
                // Unknown lines return without settling or reporting.
                return true;
        }
        settle();
        // Only channel commands print a reply line; a null reply prints reply: null, which differs
        // from printing no line at all.
        report(replied ? new Object[] {reply} : null);
        return true;
    }

    /** app restart: the reply goes out first, then the process ends (System.exit is caught here). */
    @SuppressWarnings("removal")
    private boolean restart(BinaryChannelMessenger messenger, ChannelCall call) {
        final Object[] reply = {"(none)"};
        // Allows every check but turns System.exit into a SecurityException, so the app's exit
        // unwinds back here instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            messenger.send("com.rallalia.million/app", call);
        } catch (RuntimeException e) {
            reply[0] = null;
            System.out.println("reply: null");
        } finally {
            // Removed in finally so later code can exit normally even if send fails in another
            // way.
            System.setSecurityManager(null);
        }
        // Shows the activity the app started on its way out, with flags in hex, before the session
        // ends.
        final Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + (next == null ? "nothing" : next + " flags=0x" + Integer.toHexString(next.getFlags())));
        System.out.println("the process ended (exit 0)");
        return false;
    }

    /**
     * tap id sends the content intent; tap id yes or tap id no clicks that button in the big view;
     * tap id n sends action n. An index out of range throws, and the run loop catches it.
     */
    private void tap(String[] parts) throws Exception {
        final int id = Integer.parseInt(parts[1]);
        final Notification notification = shown().get(id);
        if (notification == null) {
            System.out.println("no notification " + id);
            return;
        }
        if (parts.length < 3) {
            notification.contentIntent.send();
            // Cancels the notification itself when auto-cancel is set, as the system would after
            // the tap.
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                app.getSystemService(NotificationManager.class).cancel(id);
            }
        } else if (parts[2].equals("yes") || parts[2].equals("no")) {
            // Inflates the big view so the click runs the pending intents the RemoteViews attached
            // to the button.
            final View views = notification.bigContentView.apply(app, new FrameLayout(app));
            views.findViewById(parts[2].equals("yes") ? R.id.btn_yes : R.id.btn_no).performClick();
        } else {
            notification.actions[Integer.parseInt(parts[2])].actionIntent.send();
        }
    }

    /** Fires the due alarms; when none is due, first moves the clock to the next one. */
    private void alarm() throws Exception {
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        final List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        if (all.isEmpty()) {
            System.out.println("no alarm set");
            return;
        }
        // The app reads the real wall clock; this clock only runs ahead of it.
        clock = Math.max(clock, System.currentTimeMillis());
        long next = Long.MAX_VALUE;
        // With alarms at 5000 and 9000 and a wall clock at 1000, the clock moves to 5000 and only
        // the first alarm fires; the next alarm command moves it to 9000.
        for (ShadowAlarmManager.ScheduledAlarm alarm : all) next = Math.min(next, alarm.getTriggerAtMs());
        if (next > clock) {
            clock = next;
            System.out.println("clock moved to " + next);
        }
        final long now = clock;
        // all was taken before firing, so alarms set by a receiver wait for the next command.
        for (ShadowAlarmManager.ScheduledAlarm alarm : all) {
            if (alarm.getTriggerAtMs() <= now) {
                // Cancelled before sending, so an alarm the receiver sets again with the same
                // operation is not removed afterwards.
                app.getSystemService(AlarmManager.class).cancel(alarm.operation);
                alarm.operation.send();
            }
        }
    }

    /** Runs what the app posted and starts, stops and delivers as Android would. */
    private void settle() throws Exception {
        final ShadowApplication shadowApp = shadowOf(app);
        // Repeats while any round did something, for at most 20 rounds so that work which keeps
        // requeuing cannot loop forever.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = false;
            Intent intent;
            // Stops are handled before starts in each round, and a stop for a class with no
            // controller does nothing.
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                stop(classOf(intent));
                acted = true;
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                final Class<? extends Service> cls = classOf(intent).asSubclass(Service.class);
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                // Each start delivers the intent to the existing instance if there is one,
                // matching a started service receiving several start commands.
                controller.withIntent(intent).startCommand(0, ++startId);
                acted = true;
            }
            for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
                // Services that called stopSelf are destroyed and forgotten here, since nothing
                // else removes them.
                if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                    stop(entry.getKey());
                    acted = true;
                }
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                // An intent for a live MainActivity is delivered as a new intent and resumes it if
                // it was paused. Otherwise a new MainActivity is built from the intent and
                // replaces the controller.
                if (MainActivity.class.getName().equals(intent.getComponent().getClassName())
                        && !activity.get().isFinishing()) {
                    activity.newIntent(intent);
                    // The activity comes to the front.
                    if (!MainActivity.isResumed) activity.resume();
                } else {
                    activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
                }
                acted = true;
            }
            if (!acted) return;
        }
    }

    private void stop(Class<?> cls) {
        // Removing first means a repeated stop for the same class finds nothing and prints
        // nothing.
        final ServiceController<? extends Service> controller = services.remove(cls);
        if (controller != null) {
            controller.destroy();
            System.out.println("service stopped: " + cls.getSimpleName());
        }
    }

    private static Class<?> classOf(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an intent without one would throw here.
        return Class.forName(intent.getComponent().getClassName());
    }

    private Map<Integer, Notification> shown() {
        // Keeps the order the notification manager lists them in, keyed by id.
        final Map<Integer, Notification> map = new LinkedHashMap<>();
        for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            map.put(sbn.getId(), sbn.getNotification());
        }
        return map;
    }

    private void report(Object[] reply) {
        if (reply != null) System.out.println("reply: " + reply[0]);
        final MainActivity main = activity.get();
        System.out.println("activity: " + (MainActivity.isResumed ? "resumed" : "paused")
                + " pip=" + main.isInPictureInPictureMode() + " overLock=" + shadowOf(main).getShowWhenLocked()
                + " screenOn=" + shadowOf(main).getTurnScreenOn() + " movedToBack=" + shadowOf(main).isTaskMovedToBack()
                + " keepScreenOn=" + ((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        // Prints only messages added since the last report, advancing sent past them.
        final List<Object[]> toDart = main.messenger.toDart;
        for (; sent < toDart.size(); sent++) {
            final Object[] m = toDart.get(sent);
            System.out.println("to dart: " + m[0] + " " + m[1] + " " + m[2]);
        }
        for (ServiceController<? extends Service> service : services.values()) {
            System.out.println("service running: " + service.get().getClass().getSimpleName()
                    + (service.get() instanceof CallService ? " foreground=" + shadowOf(service.get()).getLastForegroundNotificationId()
                    + " inCall=" + ((CallService) service.get()).inCall
                    + " wakeLock=" + (((CallService) service.get()).wakeLock != null) : ""));
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            System.out.println("alarm at " + alarm.getTriggerAtMs() + (alarm.isAllowWhileIdle() ? " (while idle)" : ""));
        }
        for (Map.Entry<Integer, Notification> entry : shown().entrySet()) {
            System.out.println("notification " + entry.getKey() + ": " + describe(entry.getValue()));
        }
    }

    private String describe(Notification n) {
        final Bundle extras = n.extras;
        final StringBuilder sb = new StringBuilder();
        sb.append("channel=").append(n.getChannelId())
                .append(" title=\"").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                .append("\" text=\"").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
        if (n.category != null) sb.append(" category=").append(n.category);
        if (n.bigContentView != null) {
            // Inflates the big view to read which buttons are visible, printed like buttons=[yes:A
            // no:B]; when the button row is hidden the brackets stay empty.
            final View views = n.bigContentView.apply(app, new FrameLayout(app));
            sb.append(" buttons=[");
            if (views.findViewById(R.id.buttons).getVisibility() == View.VISIBLE) {
                for (int id : new int[] {R.id.btn_yes, R.id.btn_no}) {
                    final TextView button = views.findViewById(id);
                    if (button.getVisibility() == View.VISIBLE) sb.append(id == R.id.btn_yes ? "yes:" : " no:").append(button.getText());
                }
            }
            sb.append(']');
        }
        if (n.actions != null) {
            sb.append(" actions=[");
            // Lists each action with the index that tap takes, such as 0:Reply, 1:Mute.
            for (int i = 0; i < n.actions.length; i++) sb.append(i > 0 ? ", " : "").append(i).append(':').append(n.actions[i].title);
            sb.append(']');
        }
        sb.append(" flags=0x").append(Integer.toHexString(n.flags));
        // Timeout, full-screen intent and chronometer are printed only when present, and the
        // chronometer shows its when base.
        if (n.getTimeoutAfter() > 0) sb.append(" timeout=").append(n.getTimeoutAfter());
        if (n.fullScreenIntent != null) sb.append(" fullScreen");
        if (n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER)) sb.append(" chronometer from ").append(n.when);
        return sb.toString();
    }

    /**
     * Converts parsed JSON recursively into LinkedHashMap and ArrayList, keeping key order.
     * JSONObject.NULL becomes null, and numbers, strings and booleans pass through as they are.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            final Map<String, Object> map = new LinkedHashMap<>();
            final JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            final List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
