// Stand-in for Firebase Cloud Messaging's RemoteMessage: the delivered extras and their data map.
package unnamed;

import android.os.Bundle;

public final class PushMessage {
    public final Bundle bundle;
    public CompactMap data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
