/*
 * Turns a push message's data map into a system notification. showNotification registers the
 * channels, derives an id from the message type and its number, loads a logo and an avatar from
 * the bundled assets, and fills two custom layouts through buildRemoteViews. The type then picks
 * the channel, category, priority, timeout and buttons. Each button carries a PendingIntent whose
 * extras hold the whole map as JSON and whose request code is the notification id plus a fixed
 * offset. cancelNotifications rebuilds the dm_call id with the same formula, so the two must stay
 * in step, and isOppoFamily is fixed once at class load.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import com.rallalia.million.MainActivity;
import com.rallalia.million.PushActions;
import com.rallalia.million.R;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Holds only static members; being abstract keeps it from being instantiated.
 */
public abstract class PushNotifications {
    /**
     * Set once in the static block from the device manufacturer; when true, showNotification uses
     * the ic_notif_app drawables as the small icon instead of the ic_stat_million ones.
     */
    public static final boolean isOppoFamily;

    /** Each push type gets its own id range so notifications of different kinds don't replace each other. */
    public static int getNotificationId(final Map data) {
        // Every value read from the map in this method is cast to String, so a value of another
        // type throws ClassCastException. A null type skips the switch and uses the fallback range
        // at the end.
        final String type = (String) data.get("type");
        // Stays 0 whenever the field is missing or toIntOrNull gives null, so such messages share
        // their range's base id and replace each other.
        int id = 0;
        if (type != null) {
            switch (type) {
                case "support":
                    // Fixed ids, so each new support message replaces the previous one, and the
                    // same holds for support calls.
                    return 600000;
                case "support_call":
                    return 600001;
                case "reminder": {
                    final String rid = (String) data.get("rid");
                    if (rid != null) {
                        final Integer parsed = NumberParser.toIntOrNull(rid);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    // Here the parsed rid is added without a modulo, e.g. rid 42 gives 700042.
                    return 700000 + id;
                }
                case "dm": {
                    final String num = (String) data.get("num");
                    if (num != null) {
                        final Integer parsed = NumberParser.toIntOrNull(num);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    // The modulo keeps the last five digits, e.g. num 1234567 gives 34567 + 200000
                    // = 234567. A negative num keeps its sign under Java's %, so -5 gives 199995.
                    return id % 100000 + 200000;
                }
                case "admin": {
                    final String adminId = (String) data.get("id");
                    if (adminId != null) {
                        final Integer parsed = NumberParser.toIntOrNull(adminId);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    return id % 100000 + 500000;
                }
                case "group": {
                    final String groupId = (String) data.get("id");
                    if (groupId != null) {
                        final Integer parsed = NumberParser.toIntOrNull(groupId);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    return id % 100000 + 800000;
                }
                case "request": {
                    final String num = (String) data.get("num");
                    if (num != null) {
                        final Integer parsed = NumberParser.toIntOrNull(num);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    return id % 100000 + 400000;
                }
                case "challenge": {
                    final String challengeId = (String) data.get("id");
                    if (challengeId != null) {
                        final Integer parsed = NumberParser.toIntOrNull(challengeId);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    // This range starts at 1000, so non-negative ids give 1000 to 100999.
                    return id % 100000 + 1000;
                }
                case "dm_call": {
                    final String num = (String) data.get("num");
                    if (num != null) {
                        final Integer parsed = NumberParser.toIntOrNull(num);
                        if (parsed != null) {
                            id = parsed;
                        }
                    }
                    // cancelNotifications cancels 900000 + num % 100000, so this line and that one
                    // have to produce the same number for a given call.
                    return id % 100000 + 900000;
                }
                default:
                    break;
            }
        }
        // Any other type, such as gift, lands here, e.g. num 42 gives 300042.
        final String num = (String) data.get("num");
        if (num != null) {
            final Integer parsed = NumberParser.toIntOrNull(num);
            if (parsed != null) {
                id = parsed;
            }
        }
        return id % 100000 + 300000;
    }

    public static Uri getCallRingUri(final Context context) {
        // Builds a resource URI from the package name and the raw resource call_ring; it serves as
        // the call channel's sound from Android O and as the builder sound for dm_call.
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/call_ring");
    }

    public static void showNotification(final Context context, final Map data) {
        // Only the exact value "en" selects English; any other or missing lang picks the
        // non-English strings, icons and asset paths.
        final boolean english = Objects.equals(data.get("lang"), "en");
        // Channels exist only from Android O. Creating a channel that already exists keeps the
        // sound and vibration it was first given and updates the name and description, so
        // repeating this on every push relabels the channels in the message's language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager systemService = context.getSystemService(NotificationManager.class);
            final NotificationChannel notificationChannel = new NotificationChannel("challenges",
                    english ? "Game invites" : "\u062f\u0639\u0648\u0627\u062a \u0627\u0644\u0644\u0639\u0628",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(english
                    ? "When a friend challenges you"
                    : "\u0639\u0646\u062f\u0645\u0627 \u064a\u062a\u062d\u062f\u0627\u0643 \u0635\u062f\u064a\u0642 \u0641\u064a \u0645\u0628\u0627\u0631\u0627\u0629");
            systemService.createNotificationChannel(notificationChannel);

            final NotificationChannel notificationChannel2 = new NotificationChannel("social",
                    english ? "Friends" : "\u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel2.setDescription(english
                    ? "Friend requests, gifts and messages"
                    : "\u0637\u0644\u0628\u0627\u062a \u0627\u0644\u0635\u062f\u0627\u0642\u0629 \u0648\u0627\u0644\u0647\u062f\u0627\u064a\u0627 \u0648\u0627\u0644\u0631\u0633\u0627\u0626\u0644");
            systemService.createNotificationChannel(notificationChannel2);

            final NotificationChannel notificationChannel3 = new NotificationChannel("news",
                    english ? "Game news" : "\u0623\u062e\u0628\u0627\u0631 \u0627\u0644\u0644\u0639\u0628\u0629",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel3.setDescription(english
                    ? "News from the game team: challenges, offers and updates"
                    : "\u0625\u0634\u0639\u0627\u0631\u0627\u062a \u0641\u0631\u064a\u0642 \u00ab\u0645\u0646 \u0633\u064a\u0631\u0628\u062d \u0627\u0644\u0645\u0644\u064a\u0648\u0646\u00bb: \u062a\u062d\u062f\u064a\u0627\u062a \u0648\u0639\u0631\u0648\u0636 \u0648\u062a\u062d\u062f\u064a\u062b\u0627\u062a");
            systemService.createNotificationChannel(notificationChannel3);

            // Removes any channel under the "calls" id before the ringing channel is created, so
            // only "call_ring" carries call notifications.
            systemService.deleteNotificationChannel("calls");
            final NotificationChannel notificationChannel4 = new NotificationChannel("call_ring",
                    english ? "Calls" : "\u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0627\u062a",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel4.setDescription(english
                    ? "When a friend or the support team calls you"
                    : "\u0639\u0646\u062f\u0645\u0627 \u064a\u062a\u0635\u0644 \u0628\u0643 \u0635\u062f\u064a\u0642 \u0623\u0648 \u0641\u0631\u064a\u0642 \u0627\u0644\u062f\u0639\u0645");
            notificationChannel4.setSound(getCallRingUri(context),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            notificationChannel4.enableVibration(true);
            // No delay, then three 900 ms pulses with 700 ms pauses between them.
            notificationChannel4.setVibrationPattern(new long[] { 0L, 900L, 700L, 900L, 700L, 900L });
            // The full content shows on the lock screen.
            notificationChannel4.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            systemService.createNotificationChannel(notificationChannel4);

            final NotificationChannel notificationChannel5 = new NotificationChannel("reminders",
                    english ? "Game reminders"
                            : "\u062a\u0630\u0643\u064a\u0631\u0627\u062a \u0627\u0644\u0644\u0639\u0628\u0629",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel5.setDescription(english
                    ? "The daily question, full hearts, coming back to play and the season's end"
                    : "\u0633\u0624\u0627\u0644 \u0627\u0644\u064a\u0648\u0645\u060c \u0648\u0627\u0643\u062a\u0645\u0627\u0644 \u0627\u0644\u0642\u0644\u0648\u0628\u060c \u0648\u0627\u0644\u0639\u0648\u062f\u0629 \u0625\u0644\u0649 \u0627\u0644\u0644\u0639\u0628\u060c \u0648\u0646\u0647\u0627\u064a\u0629 \u0627\u0644\u0645\u0648\u0633\u0645");
            systemService.createNotificationChannel(notificationChannel5);
        }
        // The channels are set up even when the message has no type; only then does the method
        // stop without posting.
        final String type = (String) data.get("type");
        if (type == null) {
            return;
        }
        final int notificationId = getNotificationId(data);
        final String titleValue = (String) data.get("title");
        // A missing title or body becomes an empty string, so the views and the builder never
        // receive null.
        final String title = titleValue == null ? "" : titleValue;
        final String bodyValue = (String) data.get("body");
        final String body = bodyValue == null ? "" : bodyValue;
        // English messages take the icon under the en/ folder, others the one directly in
        // assets/ui.
        final String logoPath = "flutter_assets/assets/ui/" + (english ? "en/" : "") + "notif_icon.webp";

        Bitmap logo;
        // A failure to open the asset leaves logo null, and so does decodeStream when it cannot
        // decode the data; a Throwable that is not an Exception still leaves the method after the
        // stream is closed.
        try {
            final InputStream stream = context.getAssets().open(logoPath);
            try {
                logo = BitmapFactory.decodeStream(stream);
            } catch (final Throwable t) {
                try {
                    // Rethrowing inside try/finally closes the stream before the throwable leaves,
                    // and the outer catch then turns an Exception into a null logo.
                    throw t;
                } finally {
                    StreamCloser.closeFinally(stream, t);
                }
            }
            StreamCloser.closeFinally(stream, null);
        } catch (final Exception e) {
            logo = null;
        }

        Bitmap face;
        // Admin and support messages show the logo as their face image; every other type uses the
        // avatar named by the "avatar" field.
        if (!type.equals("admin") && !type.equals("support") && !type.equals("support_call")) {
            final String avatar = (String) data.get("avatar");
            final Integer avatarIndex;
            if (avatar != null) {
                avatarIndex = NumberParser.toIntOrNull(avatar);
            } else {
                avatarIndex = null;
            }
            if (avatarIndex != null) {
                // The parsed index goes through coerceIn with bounds 0 and 23 before it becomes
                // part of the av<N>.webp file name.
                final String avatarPath = "flutter_assets/assets/av/av" + RangeUtils.coerceIn(avatarIndex, 0, 23) + ".webp";
                Bitmap avatarBitmap;
                try {
                    final InputStream stream = context.getAssets().open(avatarPath);
                    try {
                        avatarBitmap = BitmapFactory.decodeStream(stream);
                    } catch (final Throwable t) {
                        try {
                            throw t;
                        } finally {
                            StreamCloser.closeFinally(stream, t);
                        }
                    }
                    StreamCloser.closeFinally(stream, null);
                } catch (final Exception e) {
                    avatarBitmap = null;
                }
                // A missing or undecodable avatar leaves face null, and buildRemoteViews then
                // shows the launcher icon.
                if (avatarBitmap != null) {
                    // Round avatar on a gold gradient ring
                    face = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(face);
                    // Anti-aliasing keeps the ring edge smooth.
                    final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    final int[] colors = { 0xFFFFF0A0, 0xFFFFB800, 0xFFC88400 };
                    final Shader.TileMode mode = Shader.TileMode.CLAMP;
                    ringPaint.setShader(new LinearGradient(0.0F, 0.0F, 192.0F, 192.0F, colors, null, mode));
                    canvas.drawOval(new RectF(0.0F, 0.0F, 192.0F, 192.0F), ringPaint);
                    // A 9 px inset on each side leaves the gold ring visible around the avatar;
                    // the inner circle is 174 px wide.
                    final RectF inner = new RectF(9.0F, 9.0F, 183.0F, 183.0F);
                    final Shader avatarShader = new BitmapShader(avatarBitmap, mode, mode);
                    final Matrix matrix = new Matrix();
                    // Scales the shorter side to the inner width. A 256x320 avatar gives 174 / 256
                    // ≈ 0.68, so the width fits exactly and the extra height runs past the oval
                    // and is cut off at the bottom.
                    final float scale = inner.width() / Math.min(avatarBitmap.getWidth(), avatarBitmap.getHeight());
                    matrix.setScale(scale, scale);
                    // Translating after scaling places the scaled image's top-left at (9, 9);
                    // translating first would scale the offset too.
                    matrix.postTranslate(inner.left, inner.top);
                    avatarShader.setLocalMatrix(matrix);
                    // Bitmap filtering on top of anti-aliasing gives a smooth downscale.
                    final Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    avatarPaint.setShader(avatarShader);
                    // Filling the inner oval with the bitmap shader clips the avatar to a circle.
                    canvas.drawOval(inner, avatarPaint);
                } else {
                    face = null;
                }
            } else {
                face = null;
            }
        } else {
            face = logo;
        }

        // The whole map, serialised once, becomes the "push" extra on every intent below, so the
        // app receives the full message whichever button is used.
        final String payload = new JSONObject(data).toString();
        // Both layouts get the same title, body and images; the per-type buttons are set later on
        // bigViews only.
        final RemoteViews smallViews = buildRemoteViews(context, title, body, face, logo, R.layout.notif_small);
        final RemoteViews bigViews = buildRemoteViews(context, title, body, face, logo, R.layout.notif_big);
        final Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openIntent.putExtra("push", payload);
        openIntent.putExtra("push_action", "open");
        // The notification id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of
        // a matching PendingIntent, so a newer push with the same id carries its own payload when
        // tapped. From Android 12 a mutability flag such as FLAG_IMMUTABLE must be given.
        final PendingIntent openPending = PendingIntent.getActivity(context, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String channelId;
        // Types not listed here, including dm, support, request and gift, go to the social
        // channel.
        switch (type) {
            case "support_call":
            case "dm_call":
                channelId = "call_ring";
                break;
            case "reminder":
                channelId = "reminders";
                break;
            case "admin":
                channelId = "news";
                break;
            case "group":
            case "challenge":
                channelId = "challenges";
                break;
            default:
                channelId = "social";
                break;
        }
        final NotificationBuilder builder = new NotificationBuilder(context, channelId);
        // The choice depends on both the manufacturer flag and the language, giving four possible
        // drawables.
        final int icon = isOppoFamily
                ? (english ? R.drawable.ic_notif_app_en : R.drawable.ic_notif_app_ar)
                : (english ? R.drawable.ic_stat_million_en : R.drawable.ic_stat_million_ar);
        builder.notification.icon = icon;
        builder.color = 0xFFFFC21A;
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
        builder.contentText = NotificationBuilder.limitCharSequenceLength(body);
        builder.contentIntent = openPending;
        // A tap dismisses the notification.
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        // HIGH is the starting value: support_call, group, challenge and dm_call raise it to MAX,
        // while reminder and admin set it to DEFAULT below. Priority only takes effect before
        // Android O, where channel importance replaces it.
        builder.priority = Notification.PRIORITY_HIGH;
        builder.showWhen = true;
        // Reminders use plain text with a big-text expansion and no custom layouts; every other
        // type gets the custom views, with the small layout reused for heads-up display.
        if (type.equals("reminder")) {
            final BigTextNotificationStyle bigTextStyle = new BigTextNotificationStyle(0);
            bigTextStyle.bigText = NotificationBuilder.limitCharSequenceLength(body);
            builder.setStyle(bigTextStyle);
        } else {
            builder.contentView = smallViews;
            builder.bigContentView = bigViews;
            builder.headsUpContentView = smallViews;
            builder.setStyle(new CustomViewStyle(0));
        }

        switch (type) {
            case "support_call": {
                bigViews.setTextViewText(R.id.btn_yes, english ? "\ud83d\udcde  Answer" : "\ud83d\udcde  \u0631\u062f");
                bigViews.setOnClickPendingIntent(R.id.btn_yes, openPending);
                // Support calls show only Answer, which opens the app with the "open" action.
                bigViews.setViewVisibility(R.id.btn_no, View.GONE);
                builder.category = "call";
                // The notification is removed after 45 s if it is still showing.
                builder.timeoutAfter = 45000L;
                builder.priority = Notification.PRIORITY_MAX;
                break;
            }
            case "reminder": {
                // The reminder's Play now action reuses the open intent, so it behaves the same as
                // tapping the notification.
                builder.addAction(0, openPending, english ? "Play now" : "\u0627\u0644\u0639\u0628 \u0627\u0644\u0622\u0646");
                builder.category = "reminder";
                builder.priority = Notification.PRIORITY_DEFAULT;
                break;
            }
            case "group": {
                final Intent acceptIntent = new Intent(context, MainActivity.class);
                acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                acceptIntent.putExtra("push", payload);
                acceptIntent.putExtra("push_action", "accept");
                acceptIntent.setAction("accept");
                // Offsets from the notification id keep one notification's intents apart: +1 is
                // accept, +2 is decline and +3 is the full-screen intent. The accept and
                // full-screen intents carry their own action, so they never match the open intent
                // (or each other) of a notification whose id is one to three apart.
                final PendingIntent acceptPending = PendingIntent.getActivity(context, notificationId + 1, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                bigViews.setTextViewText(R.id.btn_yes, english
                        ? "\ud83d\udc65  Join now"
                        : "\ud83d\udc65  \u0627\u0646\u0636\u0645 \u0627\u0644\u0622\u0646");
                bigViews.setOnClickPendingIntent(R.id.btn_yes, acceptPending);
                bigViews.setViewVisibility(R.id.btn_no, View.GONE);
                builder.category = "social";
                // Group invites stay up for 180 s, against 60 s for challenges and 45 s for calls.
                builder.timeoutAfter = 180000L;
                builder.priority = Notification.PRIORITY_MAX;
                break;
            }
            case "challenge": {
                final Intent acceptIntent = new Intent(context, MainActivity.class);
                acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                acceptIntent.putExtra("push", payload);
                acceptIntent.putExtra("push_action", "accept");
                acceptIntent.setAction("accept");
                final PendingIntent acceptPending = PendingIntent.getActivity(context, notificationId + 1, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                final Intent declineIntent = new Intent(context, PushActions.class);
                declineIntent.setAction("com.rallalia.million.DECLINE");
                declineIntent.putExtra("push", payload);
                // Decline is delivered as a broadcast to PushActions rather than opening the app,
                // under request code notificationId + 2.
                final PendingIntent declinePending = PendingIntent.getBroadcast(context, notificationId + 2, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // kind "revenge" changes only the accept label.
                final boolean revenge = Objects.equals(data.get("kind"), "revenge");
                final String acceptText;
                if (english) {
                    acceptText = revenge ? "\ud83d\udd25  Accept revenge" : "\u2713  Accept";
                } else {
                    acceptText = revenge
                            ? "\ud83d\udd25  \u0642\u0628\u0648\u0644 \u0627\u0644\u062b\u0623\u0631"
                            : "\u2713  \u0642\u0628\u0648\u0644 \u0627\u0644\u062a\u062d\u062f\u064a";
                }
                bigViews.setTextViewText(R.id.btn_yes, acceptText);
                bigViews.setTextViewText(R.id.btn_no, english ? "\u2715  Decline" : "\u2715  \u0631\u0641\u0636");
                bigViews.setOnClickPendingIntent(R.id.btn_yes, acceptPending);
                bigViews.setOnClickPendingIntent(R.id.btn_no, declinePending);
                builder.category = "call";
                builder.timeoutAfter = 60000L;
                builder.priority = Notification.PRIORITY_MAX;
                break;
            }
            case "dm_call": {
                final Intent acceptIntent = new Intent(context, MainActivity.class);
                acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                acceptIntent.putExtra("push", payload);
                acceptIntent.putExtra("push_action", "accept");
                acceptIntent.setAction("accept");
                final PendingIntent acceptPending = PendingIntent.getActivity(context, notificationId + 1, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                bigViews.setTextViewText(R.id.btn_yes, english ? "\ud83d\udcde  Answer" : "\ud83d\udcde  \u0631\u062f");
                bigViews.setOnClickPendingIntent(R.id.btn_yes, acceptPending);
                // dt is cast to CharSequence, so a non-text value here throws ClassCastException.
                final CharSequence dt = (CharSequence) data.get("dt");
                // With a non-empty dt the whole custom button row is hidden and standard Decline
                // and Answer actions are added, Decline first; without dt the big layout shows
                // only Answer.
                if (dt != null && dt.length() != 0) {
                    final Intent declineIntent = new Intent(context, PushActions.class);
                    declineIntent.setAction("com.rallalia.million.DECLINE_CALL");
                    declineIntent.putExtra("push", payload);
                    final PendingIntent declinePending = PendingIntent.getBroadcast(context, notificationId + 2, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    bigViews.setViewVisibility(R.id.buttons, View.GONE);
                    builder.addAction(0, declinePending, english ? "\u2715  Decline" : "\u2715  \u0631\u0641\u0636");
                    builder.addAction(0, acceptPending, english ? "\ud83d\udcde  Answer" : "\ud83d\udcde  \u0631\u062f");
                } else {
                    bigViews.setViewVisibility(R.id.btn_no, View.GONE);
                }
                // Full-screen intent that opens the call over the lock screen
                final Intent lockIntent = new Intent(context, MainActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                lockIntent.putExtra("push", payload);
                lockIntent.putExtra("push_action", "open");
                // The over_lock extra lets the app tell a full-screen launch from a plain tap, and
                // the distinct action keeps this PendingIntent from matching the open intent.
                lockIntent.putExtra("over_lock", true);
                lockIntent.setAction("over_lock");
                final PendingIntent lockPending = PendingIntent.getActivity(context, notificationId + 3, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.category = "call";
                builder.timeoutAfter = 45000L;
                builder.priority = Notification.PRIORITY_MAX;
                // The builder sound applies before Android O; from O the call_ring channel's sound
                // is used.
                builder.setSound(getCallRingUri(context));
                builder.fullScreenIntent = lockPending;
                builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
                break;
            }
            default: {
                final String buttonText;
                // The label follows the type; dm, support and any unlisted type fall to the Reply
                // label.
                switch (type) {
                    case "request":
                        buttonText = english ? "View request" : "\u0639\u0631\u0636 \u0627\u0644\u0637\u0644\u0628";
                        break;
                    case "admin":
                        buttonText = english ? "\ud83d\udce2  View" : "\ud83d\udce2  \u0639\u0631\u0636";
                        break;
                    case "gift":
                        buttonText = english
                                ? "\ud83c\udf81  Collect"
                                : "\ud83c\udf81  \u0627\u0633\u062a\u0644\u0645 \u0647\u062f\u064a\u062a\u0643";
                        break;
                    default:
                        buttonText = english ? "\ud83d\udcac  Reply" : "\ud83d\udcac  \u0631\u062f \u0627\u0644\u0622\u0646";
                        break;
                }
                bigViews.setTextViewText(R.id.btn_yes, buttonText);
                // setInt calls setBackgroundResource on the button by name, since RemoteViews
                // cannot set a background directly.
                bigViews.setInt(R.id.btn_yes, "setBackgroundResource", R.drawable.notif_btn_gold);
                bigViews.setTextColor(R.id.btn_yes, 0xFF2A1600);
                bigViews.setOnClickPendingIntent(R.id.btn_yes, openPending);
                bigViews.setViewVisibility(R.id.btn_no, View.GONE);
                final String category;
                // Only support and dm are marked as messages; gift, request and unlisted types
                // stay social.
                switch (type) {
                    case "support":
                    case "dm":
                        category = "msg";
                        break;
                    case "admin":
                        category = "recommendation";
                        break;
                    default:
                        category = "social";
                        break;
                }
                builder.category = category;
                // Admin drops from HIGH to DEFAULT; other types in this branch keep HIGH.
                if (type.equals("admin") || type.equals("reminder")) {
                    builder.priority = Notification.PRIORITY_DEFAULT;
                }
                break;
            }
        }
        try {
            // Call notifications are marked ongoing on the built Notification, as the builder
            // fields set above do not include that flag.
            final Notification notification = builder.build();
            if (type.equals("dm_call") || type.equals("support_call")) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }
            // Posted with a null tag, so the id alone identifies it, and cancelNotifications
            // cancels with the same null tag. A SecurityException from building or posting is
            // caught and the push is dropped without a notification.
            new NotificationPoster(context).post(null, notificationId, notification);
        } catch (final SecurityException ex) {}
    }

    /** A null image falls back to the launcher icon. */
    public static final RemoteViews buildRemoteViews(final Context context, final String title, final String body, final Bitmap face, final Bitmap logo, final int layoutId) {
        // layoutId is notif_small or notif_big. The layout needs views with the title, body, face
        // and logo ids, because RemoteViews applies these calls by id when the system inflates it.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.body, body);
        if (face != null) {
            remoteViews.setImageViewBitmap(R.id.face, face);
        }
        else {
            remoteViews.setImageViewResource(R.id.face, R.mipmap.ic_launcher);
        }
        if (logo != null) {
            remoteViews.setImageViewBitmap(R.id.logo, logo);
        }
        else {
            remoteViews.setImageViewResource(R.id.logo, R.mipmap.ic_launcher);
        }
        return remoteViews;
    }

    /**
     * num is a call "num" and is mapped with the dm_call formula. If num is null or not an integer,
     * every notification in 900000..999999 is cancelled instead.
     */
    public static void cancelNotifications(final Context context, final String num) {
        final NotificationPoster notificationPoster = new NotificationPoster(context);
        Integer parsed;
        if (num != null) {
            parsed = NumberParser.toIntOrNull(num);
        }
        else {
            parsed = null;
        }
        // A parsed num cancels one notification, e.g. num 1234567 cancels 934567, the id
        // getNotificationId gives a dm_call with that num.
        if (parsed != null) {
            notificationPoster.cancel(parsed % 100000 + 900000, null);
            return;
        }
        // No call id given: cancel every call notification in the dm_call range
        for (final StatusBarNotification statusBarNotification : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            final int id = statusBarNotification.getId();
            // getActiveNotifications lists only this app's notifications; for non-negative nums
            // every dm_call id falls in this range.
            if (900000 <= id && id < 1000000) {
                notificationPoster.cancel(statusBarNotification.getId(), null);
            }
        }
    }

    static {
        final String manufacturer = Build.MANUFACTURER;
        // Locale.ROOT keeps the comparison independent of the device's language rules for case
        // conversion.
        final String brand = manufacturer.toLowerCase(Locale.ROOT);
        // A match with any of the three listed lowercase names sets the flag.
        isOppoFamily = (brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus"));
    }
}
