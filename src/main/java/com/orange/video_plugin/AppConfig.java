/*
 * Process-wide holder for app version and package data. init copies a Builder's values into a new
 * instance stored in a static field. getInstance returns that instance, or null before init has
 * run.
 */
package com.orange.video_plugin;

public class AppConfig {
    private static AppConfig instance;
    private AppInfo appInfo = new AppInfo();

    @KeepNotProguard
    static class AppInfo {
        String versionName;
        int versionCode;
        String packageName;
    }

    public static void init(Builder builder) {
        // Each call replaces the previous instance; changes made to the Builder afterwards do not
        // reach it, because values are copied in the constructor.
        instance = new AppConfig(builder);
    }

    static AppConfig getInstance() {
        return instance;
    }

    private AppConfig(Builder builder) {
        appInfo.versionName = builder.versionName;
        appInfo.versionCode = builder.versionCode;
        appInfo.packageName = builder.packageName;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Fluent setters return the same builder so calls chain; unset fields stay null, or 0 for
     * versionCode.
     */
    public static class Builder {
        String versionName;
        int versionCode;
        String packageName;

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
    }
}
