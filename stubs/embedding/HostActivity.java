// Stand-in for the Flutter host's activity: it owns one messenger and hands it to the app's
// engine set-up in onCreate.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;

public abstract class HostActivity extends Activity {
    public final BinaryMessenger messenger = new BinaryMessenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureEngine(messenger);
    }

    protected abstract void configureEngine(BinaryMessenger messenger);
}
