// Stand-in for Firebase Cloud Messaging's RemoteMessage: the delivered extras and their data map.
package unnamed;

import android.os.Bundle;

import java.util.Map;

public final class PushMessage {
    public final Bundle bundle;
    /**
     * Stays null unless set, whereas RemoteMessage builds its data from the bundle.
     */
    public Map<String, String> data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
