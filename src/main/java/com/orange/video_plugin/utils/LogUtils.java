/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.orange.video_plugin.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "video_plugin";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
