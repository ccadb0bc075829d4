/*
 * Gathers a notification's content, intents, views, actions, style and sound in public fields,
 * then turns them into a platform Notification in one build() call. A template Notification
 * supplies the small icon, the when time and the flags; flags are changed through setFlag and
 * merged at the end of build(). Callers may set fields directly or through the setters, in any
 * order, before calling build().
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

/** Collects a notification's parts in fields; build() makes it on the channel. */
public final class NotificationBuilder {
    /**
     * 5 * 1024 = 5120 characters; limitCharSequenceLength cuts longer action titles to this
     * length.
     */
    public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    /** Carries icon, when and flags. */
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public String category;
    public int priority;
    public int visibility;
    public boolean showWhen;
    public boolean useChronometer;
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public RemoteViews headsUpContentView;
    public long timeoutAfter;
    public PendingIntent fullScreenIntent;
    public Bitmap largeIcon;
    public Object style;
    public Uri sound;
    public final List<Notification.Action> actions = new ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Null or short text is returned as is; a 6000-character title comes back as its first 5120
     * characters through subSequence.
     */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text == null || text.length() <= MAX_CHARSEQUENCE_LENGTH) {
            return text;
        }
        return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
    }

    /**
     * Sets or clears the mask bits in the template's flags; for example, mask 2 with false removes
     * bit 2 and leaves the other bits unchanged.
     */
    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public void addAction(int icon, PendingIntent intent, CharSequence title) {
        // Each action is built at once with its title trimmed; contentTitle and contentText reach
        // build() untrimmed.
        actions.add(new Notification.Action.Builder(icon, limitCharSequenceLength(title), intent).build());
    }

    public void setLargeIcon(Bitmap bitmap) {
        largeIcon = bitmap;
    }

    public void setStyle(Object style) {
        this.style = style;
    }

    public void setSound(Uri uri) {
        sound = uri;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        // Every field is read at this point, so all changes made before build() apply, and each
        // call makes a new Notification. The Notification.Builder constructor that takes a channel
        // id needs API 26 or newer.
        final Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setCategory(category)
                .setPriority(priority)
                .setVisibility(visibility)
                .setShowWhen(showWhen)
                .setUsesChronometer(useChronometer)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .setCustomHeadsUpContentView(headsUpContentView)
                .setLargeIcon(largeIcon);
        // Zero or a negative value means no timeout is set.
        if (timeoutAfter > 0) {
            builder.setTimeoutAfter(timeoutAfter);
        }
        if (fullScreenIntent != null) {
            // The true argument marks the full-screen intent as high priority.
            builder.setFullScreenIntent(fullScreenIntent, true);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }
        // Only these two style types are applied; null or any other object leaves the notification
        // unstyled.
        if (style instanceof BigTextNotificationStyle) {
            builder.setStyle(new Notification.BigTextStyle()
                    .bigText(((BigTextNotificationStyle) style).bigText));
        } else if (style instanceof CustomViewStyle) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
        final Notification built = builder.build();
        // Flags from setFlag are ORed onto those the platform builder produced, so setFlag(mask,
        // false) cannot remove a bit that the builder itself set.
        built.flags |= notification.flags;
        return built;
    }
}
