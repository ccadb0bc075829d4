// Stand-in for the Flutter engine's FlutterActivity: makes the messenger the Dart side talks
// through and hands it to the configureFlutterEngine hook.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class HostActivity extends Activity {
    public BinaryChannelMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryChannelMessenger();
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(BinaryChannelMessenger messenger) {
    }
}
