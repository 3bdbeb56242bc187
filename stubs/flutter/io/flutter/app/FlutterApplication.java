// Stand-in for Flutter's FlutterApplication (Flutter is the host and is not served): a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
