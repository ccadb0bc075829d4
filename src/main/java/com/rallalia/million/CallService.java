package com.rallalia.million;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import unnamed.SharedHelpers;
import unnamed.NotificationBuilder;
import unnamed.ServiceRunnable;

// Foreground service scoped to a live call: shows the ongoing-call
// notification (with a live duration counter once the call has a start time)
// and holds a proximity wake lock during audio calls.
public final class CallService extends Service {

    static final String CHANNEL = "call_ongoing";
    static final int NOTIF_ID = 700001;

    static final String EXTRA_NAME = "name";
    static final String EXTRA_VIDEO = "video";
    // Call start time in ms (0 if none); drives the notification's live
    // duration counter.
    static final String EXTRA_SINCE = "since";

    static final String ACTION_STOP = "com.rallalia.million.CALL_STOP";
    static final String ACTION_END = "com.rallalia.million.CALL_END";

    static final int REQ_OPEN = 7001;
    static final int REQ_END = 7002;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean inCall;
    public long callStartTime;
    // Proximity (ear) wake lock held for the duration of an audio call.
    public PowerManager.WakeLock wakeLock;

    // Posted on the main handler each time the service is (re)started.
    public final ServiceRunnable tickTask = new ServiceRunnable(1, this);

    /**
     * Ends the call and tears down the service. inCall guards the "phoneCall" post so it is sent
     * at most once per call. The wake lock is nulled after release so onDestroy does not release
     * it again.
     */
    public void endCall() {
        mainHandler.removeCallbacks(tickTask);
        if (inCall) {
            SharedHelpers.postOnMainThread("phoneCall", false);
        }
        inCall = false;
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            endCall();
            return START_NOT_STICKY;
        }
        // Reports the end without stopping the service here.
        if (intent != null && ACTION_END.equals(intent.getAction())) {
            SharedHelpers.postOnMainThread("end", true);
            return START_NOT_STICKY;
        }

        // A null intent yields an empty name, an audio call, Arabic text and no start time.
        String name = intent != null ? intent.getStringExtra(EXTRA_NAME) : null;
        if (name == null) name = "";
        boolean isVideo = intent != null && intent.getBooleanExtra(EXTRA_VIDEO, false);
        boolean isArabic = intent == null || intent.getBooleanExtra("ar", true);
        callStartTime = intent != null ? intent.getLongExtra(EXTRA_SINCE, 0) : 0;

        // O+ notifications must sit on a channel; idempotent (no-op once exists).
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = isArabic ? "المكالمة الجارية" : "Call in progress";
            // Importance, sound and vibration are fixed when the channel id is first created.
            // Later calls can only update the name and description, so changing these settings
            // needs a new CHANNEL.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL, channelName, NotificationManager.IMPORTANCE_LOW);
            String desc = isArabic ? "تظهر طوال مكالمتك مع صديق"
                    : "Shown for as long as you're on a call with a friend";
            channel.setDescription(desc);
            channel.setSound(null, null);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
        }

        // Distinct request codes (7001, 7002) keep this and the end PendingIntent from replacing
        // each other under FLAG_UPDATE_CURRENT.
        PendingIntent open = PendingIntent.getActivity(this, REQ_OPEN,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Explicit end-call action on the notification.
        PendingIntent end = PendingIntent.getService(this, REQ_END,
                new Intent(this, CallService.class).setAction(ACTION_END),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String tap = isArabic ? "اضغط للرجوع إلى المكالمة" : "Tap to go back to the call";
        String title = isVideo ? (isArabic ? "📹 مكالمة فيديو مع " : "📹 Video call with ") + name
                : (isArabic ? "📞 مكالمة مع " : "📞 Call with ") + name;
        int smallIcon = isArabic ? R.drawable.ic_stat_million_ar : R.drawable.ic_stat_million_en;
        NotificationBuilder b = new NotificationBuilder(this, CHANNEL);
        b.notification.icon = smallIcon;
        b.color = 0xFFFFC21A;
        b.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
        b.contentText = NotificationBuilder.limitCharSequenceLength(tap);
        b.contentIntent = open;
        // Ongoing (can't be swiped away) and only alerts once.
        b.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        b.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        b.category = Notification.CATEGORY_CALL;
        // Pre-O devices ignore channels, so the low priority stands in for the channel importance
        // there.
        b.priority = Notification.PRIORITY_LOW;
        b.visibility = Notification.VISIBILITY_PUBLIC;
        b.addAction(0, end, isArabic ? "إنهاء" : "End");
        if (callStartTime > 0) {
            // The system draws the elapsed-time line itself.
            b.notification.when = callStartTime;
            b.showWhen = true;
            b.useChronometer = true;
        }
        Notification notif = b.build();

        // Runs on every regular start, so the startForeground that startForegroundService requires
        // is always made. Reusing NOTIF_ID replaces the shown notification rather than adding one.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // MIC always, plus CAMERA for video calls once granted.
                int micAndCamera = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                        | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
                int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                // Newer platforms reject the camera type without the CAMERA permission, so a video
                // call falls back to microphone only.
                if (isVideo) {
                    boolean cameraOk = checkSelfPermission(
                            android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED;
                    type = cameraOk ? micAndCamera : type;
                }
                startForeground(NOTIF_ID, notif, type);
            } else {
                startForeground(NOTIF_ID, notif);
            }
        } catch (Exception e) {
            // The call still works without the foreground state.
            Log.w("CallService", "foreground: " + e);
        }
        // Ear lock only for audio calls; a video call drops an existing one.
        PowerManager pmr = getSystemService(PowerManager.class);
        // wakeLock == null keeps repeated start commands from acquiring a second lock. The lock is
        // not reference-counted, so one release frees it. The timeout caps it at 4 h (14,400,000
        // ms) if nothing releases it.
        if (!isVideo && wakeLock == null
                && pmr.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            wakeLock = pmr.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "million:call_ear");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(4 * 60 * 60 * 1000L);
        } else if (isVideo && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // Removing before posting keeps at most one tickTask queued, however often the service is
        // restarted.
        mainHandler.removeCallbacks(tickTask);
        mainHandler.post(tickTask);
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Task swiped away mid-call: report the call as ended before going away.
        SharedHelpers.postOnMainThread("end", true);
        endCall();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Also covers destruction without endCall, such as through stopService.
     */
    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(tickTask);
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
        super.onDestroy();
    }
}
