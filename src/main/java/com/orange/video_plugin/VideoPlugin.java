/*
 * Flutter method-channel handler for the "video_plugin" channel, backed by one Activity. Calls are
 * dispatched by method name to MediaLoader, Media, AndroidIntent, AppConfig or StartHelper. Most
 * replies are JSON strings built with Gson. Long media operations reply through Media callbacks.
 * Their progress is pushed back to Dart as "onProgressCallback" invocations on the same channel,
 * tagged with a caller-supplied id. New intents received while running are fed to StartHelper so
 * Dart can fetch their file info later.
 */
package com.orange.video_plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.orange.video_plugin.loader.MediaLoader;
import com.orange.video_plugin.media.FileInfo;
import com.orange.video_plugin.media.Media;
import com.orange.video_plugin.utils.Security;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.NewIntentListener {
    private Activity activity;
    private MethodChannel channel;
    private MediaLoader mediaLoader;
    private Media media;
    private StartHelper startHelper;

    /**
     * Plugin registration.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        // The channel name must match the name Dart uses. The plugin also registers as a
        // new-intent listener so later intents update StartHelper.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "video_plugin");
        VideoPlugin plugin = new VideoPlugin(registrar.activity(), channel);
        channel.setMethodCallHandler(plugin);
        registrar.addNewIntentListener(plugin);
    }

    public VideoPlugin(Activity activity, MethodChannel channel) {
        this.activity = activity;
        this.channel = channel;
        this.mediaLoader = new MediaLoader(this.activity);
        this.media = new Media();
        this.startHelper = new StartHelper(this.activity);
        // Reads the launch intent right away, so a file URI that started the app is ready before
        // Dart asks through getStartWithExternalUriInfo.
        startHelper.checkStartIntent();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("getMedias")) {
            int loadType = call.argument("loadType");
            mediaLoader.loadMedia(loadType, result);
        } else if (call.method.equals("getFrameAtTime")) {
            String src = call.argument("src");
            Integer timeMs = call.argument("time");
            // Names the thumbnail thumbs_<currentMillis>_<time>.jpeg under the app's external
            // ".thumbs" directory. For example, time 1500 gives thumbs_<millis>_1500.jpeg, which
            // keeps repeated extractions of the same frame from overwriting each other.
            String fileName = "thumbs_" + System.currentTimeMillis() + "_" + timeMs + ".jpeg";
            File outFile = new File(activity.getExternalFilesDir(".thumbs"), fileName);
            String outFilePath = outFile.getAbsolutePath();
            media.extractFrame(src, outFilePath, timeMs, new Media.OnFrameCallback() {
                @Override
                public void onFrame(String path) {
                    result.success(path);
                }
            });
        } else if (call.method.equals("getVideoInfo")) {
            String src = call.argument("src");
            media.getVideoInfo(src, new Media.OnVideoInfoCallback() {
                @Override
                public void onVideoInfo(Map<String, Object> videoInfoMap) {
                    // The video info map is sent as a JSON string, not as a channel map.
                    result.success(new Gson().toJson(videoInfoMap));
                }
            });
        } else if (call.method.equals("trimVideo")) {
            trimVideo(call, result);
        } else if (call.method.equals("getFileInfo")) {
            FileInfo fileInfo = FileInfo.getFileInfo(activity);
            result.success(new Gson().toJson(fileInfo));
        } else if (call.method.equals("exeCmd")) {
            execCommand(call, result);
        } else if (call.method.equals("getInputInfo")) {
            String src = call.argument("src");
            media.getInputInfo(src, new ValueCallback<String>() {
                @Override
                public void onValue(String value) {
                    result.success(value);
                }
            });
        } else if (call.method.equals("getExeInfo")) {
            verifyInfo(call, result);
        } else if (call.method.equals("getAppInfo")) {
            getAppInfo(call, result);
        } else if (call.method.equals("startIntent")) {
            AndroidIntent.handleIntent(activity, call, result);
        } else if (call.method.equals("getStartWithExternalUriInfo")) {
            getStartUriInfo(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Relies on AppConfig.init having run, as App.onCreate does, because getInstance returns null
     * before that.
     */
    private void getAppInfo(MethodCall call, MethodChannel.Result result) {
        Gson gson = new Gson();
        String json = gson.toJson(AppConfig.getInstance().getAppInfo());
        result.success(json);
    }

    /**
     * Expects a map argument "info" with keys key, data1 and data2. The boolean from
     * Security.verify is wrapped in a Payload, giving JSON like
     * {"data":true,"packageName":"com.orange.video_mon"}.
     */
    private void verifyInfo(MethodCall call, MethodChannel.Result result) {
        Map<String, String> info = call.argument("info");
        String key = info.get("key");
        String data = info.get("data1");
        String data2 = info.get("data2");
        boolean passed = Security.verify(key, data, data2);
        Payload payload = new Payload(activity);
        payload.data = passed;
        result.success(payload.toJson());
    }

    /**
     * Without an "id" argument, id is -1. Progress is still sent on every update, tagged -1. The
     * reply is the output path on success and null on failure, so Dart sees both outcomes as a
     * successful call.
     */
    private void trimVideo(MethodCall call, final MethodChannel.Result result) {
        int id = call.hasArgument("id") ? (int) call.argument("id") : -1;

        String src = call.argument("src");
        int start = call.argument("start");
        int end = call.argument("end");
        String mergeInfo = call.argument("mergeInfo");
        String extraInfo = call.argument("extraInfo");
        final String outFile = call.argument("outFile");
        media.cutAndMerge(activity, src, outFile, start, end, mergeInfo, extraInfo, new Media.SimpleFfmpegCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                result.success(null);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                result.success(outFile);
            }

            @Override
            public void onProgress(float progress, float max) {
                super.onProgress(progress, max);
                Map<String, Object> params = new HashMap<>();
                params.put("position", progress);
                params.put("duration", max);
                MethodParams methodParams = MethodParams.build(id, params);
                channel.invokeMethod("onProgressCallback", methodParams.getJsonString());
            }
        });
    }

    /**
     * The reply is 0 on success and -1 on failure. Progress reaches Dart only when the caller
     * passed a non-negative id, unlike trimVideo.
     */
    private void execCommand(MethodCall call, final MethodChannel.Result result) {
        String cmd = call.argument("cmd");

        final int id = call.hasArgument("id") ? (int) call.argument("id") : -1;

        media.executeJsonCommand(cmd, new Media.SimpleFfmpegCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                result.success(0);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                result.success(-1);
            }

            @Override
            public void onProgress(float position, float duration) {
                if (id >= 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("position", position);
                    params.put("duration", duration);
                    MethodParams methodParams = MethodParams.build(id, params);
                    // Sends JSON such as {"id":3,"params":{"position":12.0,"duration":60.0}} so
                    // Dart can route progress to the matching request.
                    channel.invokeMethod("onProgressCallback", methodParams.getJsonString());
                }
            }
        });
    }

    @KeepNotProguard
    public static class MethodParams {
        int id;
        Map<String, Object> params;

        static MethodParams build(int id, Map<String, Object> params) {
            MethodParams methodParams = new MethodParams();
            methodParams.id = id;
            methodParams.params = params;
            return methodParams;
        }

        public String getJsonString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * Replies null when no intent data is pending or it was already consumed.
     */
    private void getStartUriInfo(MethodCall call, MethodChannel.Result result) {
        String paramsJson = startHelper.consumeParamsJson();
        result.success(paramsJson);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        startHelper.handleIntent(intent);
        // Returns false so the intent is not reported as handled and other listeners still receive
        // it.
        return false;
    }

    @KeepNotProguard
    public static class Payload {
        public Object data;
        public String packageName;

        Payload(Context context) {
            packageName = context.getPackageName();
        }

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
