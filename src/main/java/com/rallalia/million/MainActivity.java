/*
 * Hosts the Flutter engine and bridges three method channels (call, app and push) to static
 * handlers that act on this activity. The call channel starts and stops CallService and controls
 * lock-screen display and picture-in-picture, the app channel reports the build number, restarts
 * the process or stops WebRTC audio, and the push channel hands Dart the launch payload, the
 * stored token and reminders. Push payloads arriving on the launch or a later intent are taken off
 * the intent once and sent to Dart. Static fields let PushService see whether the activity is in
 * the foreground and post events to the main thread.
 */
package com.rallalia.million;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.Window;
import android.view.WindowManager;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryChannelMessenger;
import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.DartChannel;
import unnamed.HostActivity;
import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.NotificationPoster;
import unnamed.PushNotifications;
import unnamed.SharedHelpers;

public final class MainActivity extends HostActivity {
    /**
     * Written on the main thread in onResume and onPause but read by PushService on its own
     * thread, hence volatile.
     */
    public static volatile boolean isResumed;

    /**
     * Main-looper handler that PushService uses to post channel events from its background thread.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    // Push payload the activity was launched with, if any.
    public Map initialPushData;

    /**
     * Static and set only in configureFlutterEngine, so it stays null until the engine is
     * configured; onNewIntent checks for that.
     */
    public static DartChannel pushEventSink;
    public static DartChannel callEventSink;

    // Set from Dart's "pip" call; allows entering picture-in-picture.
    public boolean autoEnterPip;

    public static void onCallMethod(MainActivity activity, ChannelCall call, ChannelResult result) {
        switch (call.method) {
            case "unlock":
                // Undoes the show-over-lock and turn-screen-on state that a launch with the
                // over_lock extra turned on.
                activity.setShowOverLock(false);
                result.success(null);
                return;
            case "pipClose":
                if (activity.isInPictureInPictureMode()) {
                    // Only acts while in picture-in-picture; otherwise the call just succeeds.
                    activity.moveTaskToBack(true);
                }
                result.success(null);
                return;
            case "pip":
                // Only an exact Boolean.TRUE turns this on; null or any other value turns it off.
                activity.autoEnterPip = Objects.equals(call.arguments, Boolean.TRUE);
                // On API 26-30 the params carry just the aspect ratio, and onUserLeaveHint enters
                // picture-in-picture itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                    try {
                        activity.setPictureInPictureParams(activity.buildPipParams());
                    } catch (Exception e) {
                        Log.w("MainActivity", "pip: " + e);
                    }
                }
                result.success(null);
                return;
            case "stop":
                try {
                    // Sends ACTION_STOP so CallService runs endCall, which tells Dart and releases
                    // the wake lock, instead of just destroying it.
                    activity.startService(new Intent(activity, CallService.class)
                            .setAction(CallService.ACTION_STOP));
                } catch (Exception e) {
                    // If the start request throws, the service is stopped directly, skipping
                    // endCall.
                    activity.stopService(new Intent(activity, CallService.class));
                }
                result.success(null);
                return;
            case "start": {
                // Missing values get defaults: name becomes "", since becomes 0 (no duration
                // counter), and ar counts as true unless it is exactly false.
                final String name = (String) call.argument("name");
                final boolean video = Objects.equals(call.argument("video"), Boolean.TRUE);
                final Number since = (Number) call.argument("since");
                final boolean arabic = !Objects.equals(call.argument("ar"), Boolean.FALSE);
                final Intent intent = new Intent(activity, CallService.class)
                        .putExtra(CallService.EXTRA_NAME, name == null ? "" : name)
                        .putExtra(CallService.EXTRA_VIDEO, video)
                        .putExtra(CallService.EXTRA_SINCE, since != null ? since.longValue() : 0L)
                        .putExtra("ar", arabic);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A service started this way must go to the foreground; CallService does
                        // that in onStartCommand.
                        activity.startForegroundService(intent);
                    } else {
                        activity.startService(intent);
                    }
                } catch (Exception e) {
                    // A start failure is only logged, and Dart is still told the call succeeded.
                    Log.w("CallService", "start: " + e);
                }
                result.success(null);
                return;
            }
            default:
                break;
        }
        result.notImplemented();
    }

    public static void onAppMethod(MainActivity activity, ChannelCall call, ChannelResult result)
            throws PackageManager.NameNotFoundException {
        final String method = call.method;
        if (method.equals("build")) {
            final PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            // getLongVersionCode is narrowed to int, keeping only its low 32 bits.
            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode);
            return;
        }
        if (method.equals("restart")) {
            // Replies first, because the process exits a few lines later and no reply could go out
            // after that.
            result.success(null);
            final Intent launchIntent = activity.getPackageManager()
                    .getLaunchIntentForPackage(activity.getPackageName());
            // NEW_TASK with CLEAR_TASK makes the launch activity the root of a fresh task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.finishAffinity();
            activity.startActivity(launchIntent);
            // Kills the current process after the relaunch is requested, so the app comes back in
            // a new process.
            Runtime.getRuntime().exit(0);
            return;
        }
        if (method.equals("callAudioOff")) {
            // The static instance can be null when no WebRTC audio session exists; then only
            // success is returned.
            final AudioSwitchManager instance = AudioSwitchManager.instance;
            if (instance != null) {
                instance.stop();
            }
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    /**
     * The push channel: the launch payload, the stored FCM token, the decline API endpoint that
     * PushActions reads, and reminders to schedule.
     */
    public static void onPushMethod(MainActivity activity, ChannelCall call, ChannelResult result)
            throws JSONException {
        // The same preferences file holds the token written by PushService and the api value read
        // by PushActions.
        final SharedPreferences prefs =
                activity.getSharedPreferences("rallalia_push", Context.MODE_PRIVATE);
        switch (call.method) {
            case "initial":
                // Null when the activity was not launched from a push.
                result.success(activity.initialPushData);
                return;
            case "token":
                result.success(prefs.getString("token", null));
                return;
            case "api":
                // The argument is cast to String; apply writes it to disk asynchronously.
                prefs.edit().putString("api", (String) call.arguments).apply();
                result.success(null);
                return;
            case "remind":
                // The argument map becomes a JSONObject; schedule throws JSONException if rid or
                // at is missing.
                ReminderReceiver.schedule(activity, new JSONObject((Map) call.arguments));
                result.success(null);
                return;
            default:
                break;
        }
        result.notImplemented();
    }

    @Override
    public void configureFlutterEngine(BinaryChannelMessenger messenger) {
        super.configureFlutterEngine(messenger);
        // The call and push channels are kept in static fields so other code can reach them; the
        // app channel is not.
        callEventSink = new DartChannel(messenger, "com.rallalia.million/call");
        callEventSink.setMethodCallHandler((call, result) -> onCallMethod(this, call, result));
        new DartChannel(messenger, "com.rallalia.million/app")
                .setMethodCallHandler((call, result) -> onAppMethod(this, call, result));
        pushEventSink = new DartChannel(messenger, "com.rallalia.million/push");
        pushEventSink.setMethodCallHandler((call, result) -> onPushMethod(this, call, result));
    }

    // Lets the activity show above the lock screen and wake the display.
    public void setShowOverLock(boolean show) {
        // API 27+ has activity-level methods; older versions use the equivalent window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(show);
            setTurnScreenOn(show);
        } else {
            final Window window = getWindow();
            if (show) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }

    /**
     * Returns a map like {data: <push string>, action: "open"}, with push_action overriding
     * "open", or null if there is no push extra. The extra is removed so the same intent is not
     * handled twice.
     */
    public static Map extractPushData(Intent intent) {
        if (intent == null) return null;
        final String data = intent.getStringExtra("push");
        if (data == null) return null;
        final String pushAction = intent.getStringExtra("push_action");
        final String action = pushAction != null ? pushAction : "open";
        intent.removeExtra("push");
        return MapFactory.mapOf(new KeyValue("data", data), new KeyValue("action", action));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Intent incomingIntent = getIntent();
        // Applied before super.onCreate so the window can show over the lock screen from the
        // start.
        if (incomingIntent != null && incomingIntent.getBooleanExtra("over_lock", false)) {
            setShowOverLock(true);
        }
        // Read from the launch intent here and served later through the push channel's "initial"
        // method.
        initialPushData = extractPushData(getIntent());
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, the intent is used without a null check.
        if (intent.getBooleanExtra("over_lock", false)) {
            setShowOverLock(true);
        }
        final Map data = extractPushData(intent);
        // If the push channel is not set yet, the payload is dropped, because extractPushData has
        // already removed it from the intent.
        if (data != null && pushEventSink != null) {
            pushEventSink.invoke("open", data, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Coming to the foreground clears outstanding notifications.
        PushNotifications.cancelNotifications(this, null);
        new NotificationPoster(this).cancel(600001, null);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so pushes arriving from now on are shown as notifications
        // instead of being sent to Dart.
        isResumed = false;
        super.onPause();
    }

    // 16:9 picture-in-picture; auto-enter is only configurable on API 31+.
    public PictureInPictureParams buildPipParams() {
        // Callers only use the result on API 26+, where it is never null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        final PictureInPictureParams.Builder builder =
            new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Auto-enter follows the flag Dart set through "pip"; seamless resizing is turned off.
            builder.setAutoEnterEnabled(autoEnterPip).setSeamlessResizeEnabled(false);
        }
        return builder.build();
    }

    // On API 26-30, where setAutoEnterEnabled doesn't exist, enter
    // picture-in-picture manually when the user leaves the app.
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Each guard returns early: no flag, below API 26, API 31+ (the system auto-enters there),
        // or no picture-in-picture feature.
        if (!autoEnterPip) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return;
        try {
            final PictureInPictureParams params = buildPipParams();
            if (params != null) enterPictureInPictureMode(params);
        } catch (Exception e) {
            Log.w("MainActivity", "pip enter: " + e);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(final boolean isInPipMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig);
        // Forwards every change of picture-in-picture state under the "pip" key.
        SharedHelpers.postOnMainThread("pip", isInPipMode);
    }
}
