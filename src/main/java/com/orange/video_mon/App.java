/*
 * Application subclass that, on process start, stores a fixed version name and code plus the
 * runtime package name in the plugin's shared configuration.
 */
package com.orange.video_mon;

import com.orange.video_plugin.AppConfig;

import io.flutter.app.FlutterApplication;

public class App extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        initAppConfig();
    }

    private void initAppConfig() {
        AppConfig.Builder builder = new AppConfig.Builder();
        builder.setVersionName("1.2.0")
                .setVersionCode(7)
                .setPackageName(getPackageName());
        // Replaces the shared instance; the plugin's getAppInfo call reads it.
        AppConfig.init(builder);
    }
}
