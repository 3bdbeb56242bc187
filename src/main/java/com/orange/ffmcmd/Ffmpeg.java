/*
 * Bridges Java to native libraries: run stores the callback in a static field, then blocks in
 * native_execute. The native side calls native_progress_callback and native_exit, which forward to
 * the stored callback. The field holds one callback at a time, and native_exit clears it.
 */
package com.orange.ffmcmd;

import android.util.Log;

public class Ffmpeg {

    private static final String TAG = "Ffmpeg";

    static {
        System.loadLibrary("ffmpegjni");
        System.loadLibrary("ffmpeg");
    }

    static native int native_execute(String[] cmd);

    static native String native_get_input_info(String cmd);

    private static FfmpegCallback callback;

    static void run(String[] cmd, FfmpegCallback callback) {
        Ffmpeg.callback = callback;
        int ret = native_execute(cmd);
        Log.d(TAG, "ret === " + ret);
    }

    static void native_progress_callback(float current, long time) {
        // The field is read once into a local, so a clear by native_exit between the null check
        // and the call cannot cause a NullPointerException.
        FfmpegCallback callback = Ffmpeg.callback;
        if (callback != null) {
            callback.onProgressCallback(current, time);
        }
    }

    public static String getInputInfo(String cmd){
        return native_get_input_info(cmd);
    }

    static void native_exit(int ret) {
        FfmpegCallback callback = Ffmpeg.callback;
        if (callback != null) {
            callback.onCompleteCallback(ret);
        }
        // After this, later progress calls find null and are dropped until run stores a new
        // callback.
        Ffmpeg.callback = null;
    }

}
