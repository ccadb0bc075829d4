/*
 * Posts and cancels notifications through the system NotificationManager, by tag and id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
    public final NotificationManager manager;

    public NotificationPoster(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public void post(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }

    /**
     * Takes id before tag, the reverse of post; the pair must match the posted tag and id to
     * remove that notification.
     */
    public void cancel(int id, String tag) {
        manager.cancel(tag, id);
    }
}
