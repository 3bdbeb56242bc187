/*
 * Provides media operations: reading video metadata, saving a frame as an image, probing an input
 * through Ffmpeg, running JSON-given ffmpeg arguments, and cutting a clip with an optional
 * rendered overlay. Frame extraction and input probing each run on their own single-thread queue,
 * and their results are posted through a Handler bound to the constructing thread's Looper, so a
 * Media must be created on a thread that has one. cutAndMerge first renders the svg through
 * Image.runMergeTask, then builds the ffmpeg arguments inside that callback and runs them with
 * FfmpegCmd. SimpleFfmpegCallback hops progress and completion onto its own Handler's thread.
 */
package com.orange.video_plugin.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orange.ffmcmd.Command;
import com.orange.ffmcmd.Ffmpeg;
import com.orange.ffmcmd.FfmpegCallback;
import com.orange.ffmcmd.FfmpegCmd;
import com.orange.video_plugin.ValueCallback;
import com.orange.video_plugin.image.Image;
import com.orange.video_plugin.utils.BitmapUtils;
import com.orange.video_plugin.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Media {

    /**
     * The no-argument Handler uses the current thread's Looper, so results are delivered back on
     * the thread that built this object.
     */
    private Handler handler = new Handler();
    private int defaultSize = 200;
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Input probing uses a separate queue, so it does not wait behind pending frame extractions.
     */
    private GetFileInfoTask fileInfoTask = new GetFileInfoTask();

    /**
     * Runs synchronously on the caller's thread and invokes the callback before returning. Values
     * are the raw Strings from extractMetadata, with duration in milliseconds, and a key that has
     * no metadata maps to null.
     */
    public void getVideoInfo(String inputFile, OnVideoInfoCallback callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inputFile);
        Map<String, Object> info = new HashMap<>();
        info.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        info.put("width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        info.put("height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        release(retriever);
        callback.onVideoInfo(info);
    }

    public void extractFrame(final String inputFile, final String outputFile, final long time, final OnFrameCallback callback) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(inputFile);
                // time is in milliseconds but getFrameAtTime takes microseconds, so 1500 becomes
                // 1500000. CLOSEST_SYNC returns the nearest sync frame, which can lie away from
                // the requested time.
                Bitmap bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                release(retriever);
                String path = outputFile;
                // When no frame is decoded, the callback receives null instead of outputFile.
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, outputFile);
                    // The bitmap is not used after saving, so its pixel memory is released here.
                    bitmap.recycle();
                } else {
                    path = null;
                }
                final String frame = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFrame(frame);
                    }
                });
            }
        };
        executor.execute(runnable);
    }

    /**
     * Keeps the checked IOException from release out of the callers; it is only printed.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * from and to are milliseconds. extraInfo is JSON for ExtraInfo; it is parsed here for the
     * overlay size and again when the -s option is appended.
     */
    public void cutAndMerge(Context context, String inputFile, final String outputFile, final int from, final int to, String svg, final String extraInfo, final SimpleFfmpegCallback callback) {
        int width = 0, height = 0;
        // With null or empty extraInfo, the overlay is requested at width and height 0.
        if (!TextUtils.isEmpty(extraInfo)) {
            ExtraInfo info = new Gson().fromJson(extraInfo, ExtraInfo.class);
            width = info.outWidth;
            height = info.outHeight;
        }
        Image.runMergeTask(context, svg, width, height, new ValueCallback<String>() {

            @Override
            public void onValue(String out) {
                LogUtils.log("merge info ===" + out);
                Command cmd = new Command();
                cmd.append("ffmpeg").append("-y")
                        .append("-i").append(inputFile);
                // A null merge result means no overlay input, so only the source is trimmed.
                if (out != null) {
                    cmd.append("-i").append(out).append("-filter_complex").append("overlay=0:0");
                }
                // For example, from=1500 and to=4000 give -ss 00:00:01.500 -t 00:00:02.500.
                // Because these come after the -i inputs, ffmpeg treats them as output options.
                cmd.append("-ss").append(formatTime(from)).append("-t").append(formatTime(to - from));
                appendExtraInfoFromJson(extraInfo, cmd);
                // The output path is appended last, after any -s size option, as ffmpeg expects.
                cmd.append(outputFile);
                LogUtils.log("cmd ==" + cmd.toString().trim());
                runFfmpeg(cmd, callback);
            }
        });
    }

    public void getInputInfo(final String inputFile, final ValueCallback<String> callback) {
        fileInfoTask.execute(new Runnable() {
            @Override
            public void run() {
                final String info = Ffmpeg.getInputInfo(inputFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onValue(info);
                    }
                });
            }
        });
    }

    /**
     * jsonCommand must be a JSON array of strings, for example ["ffmpeg","-i","a.mp4","b.mp4"]. It
     * is passed as the argument list, and the callback is not moved to another thread here.
     */
    public void executeJsonCommand(String jsonCommand, FfmpegCallback ffmpegCallback) {
        List<String> cmd = new Gson().fromJson(jsonCommand, new TypeToken<List<String>>() {}.getType());
        FfmpegCmd.getInstance().execute(cmd.toArray(new String[0]), ffmpegCallback);
    }

    private void runFfmpeg(Command commands, FfmpegCallback callback) {
        FfmpegCmd.getInstance().execute(commands, callback);
    }

    private void appendExtraInfoFromJson(String extraInfo, Command cmd) {
        if (!TextUtils.isEmpty(extraInfo)) {
            ExtraInfo info = new Gson().fromJson(extraInfo, ExtraInfo.class);
            applyExtraInfo(info, cmd);
        }
    }

    private void applyExtraInfo(ExtraInfo info, Command cmd) {
        if (info != null) {
            info.withExtraInfo(cmd);
        }
    }

    /**
     * Converts milliseconds to HH:MM:SS.mmm. For example, 3723004 gives 3723 s, which splits into
     * 62 min 3 s and then 1 h 2 min, so the result is "01:02:03.004". Hours wrap modulo 24, so
     * 90000000 (25 h) gives "01:00:00.000".
     */
    private String formatTime(long time) {
        long mills = (time % 1000);
        long s = (time / 1000);
        long mins = (s / 60);
        s = (s % 60);
        long hours = (mins / 60);
        mins = (mins % 60);
        hours = (hours % 24);
        return String.format("%02d:%02d:%02d.%03d", hours, mins, s, mills);
    }

    /**
     * Subclasses override onProgress, onSuccess and onFailure. These run on the thread that
     * created the callback, because each engine callback is posted through its Handler.
     */
    public static class SimpleFfmpegCallback implements FfmpegCallback {

        private Handler handler = new Handler();

        @Override
        public void onProgressCallback(final float current, final float duration) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgress(current, duration);
                }
            });
        }

        public void onProgress(float current, float duration) {}

        @Override
        public void onCompleteCallback(final int result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only result 0 counts as success; any other code calls onFailure.
                    if (result == 0) {
                        onSuccess();
                    } else {
                        onFailure();
                    }
                }
            });
        }

        public void onSuccess() {
        }

        public void onFailure() {
        }
    }

    public interface OnFrameCallback {
        void onFrame(String path);
    }

    public interface OnPathCallback {

    }

    public interface OnVideoInfoCallback {
        void onVideoInfo(Map<String, Object> info);
    }

}
