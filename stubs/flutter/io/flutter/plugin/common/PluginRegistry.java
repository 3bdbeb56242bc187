// Stand-in for Flutter's PluginRegistry (Flutter is the host and is not served): called members only.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {

    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        Registrar addNewIntentListener(NewIntentListener listener);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
