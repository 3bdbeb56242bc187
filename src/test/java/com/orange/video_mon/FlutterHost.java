package com.orange.video_mon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.orange.video_plugin.VideoPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Does Flutter's part under Robolectric: starts the app (App from the manifest, then
 * Main2Activity), registers VideoPlugin through a Registrar bound to that activity and hands calls
 * to the channel's handler. Run by the README's start command with -Dcalls=FILE, it sends the calls
 * listed in FILE and prints each reply, each event sent back and each activity the app started.
 * The tests use it as their host too.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost implements BinaryMessenger, PluginRegistry.Registrar {
    private Activity activity;
    private MethodChannel.MethodCallHandler handler;
    private final List<PluginRegistry.NewIntentListener> intentListeners = new ArrayList<>();
    /** Each call that the plugin sent back on the channel, as "method: arguments". */
    public final List<String> events = new ArrayList<>();
    /** Each cursor that the media provider handed out, so a test can see that the app closed it. */
    public final List<Cursor> cursors = new ArrayList<>();

    public FlutterHost() {
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider());
    }

    /**
     * Android's media provider as far as the app asks it: Robolectric's keeps the rows, and this
     * answers what it can't: the media of one kind, and albums, whose album art Android leaves null
     * since Android 10.
     */
    private class MediaProvider extends ContentProvider {
        private final ContentProvider files = Robolectric.buildContentProvider(FakeMediaProvider.class).create().get();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> path = uri.getPathSegments();
            if (path.size() == 4 && path.get(2).equals("albums")) {
                MatrixCursor albums = new MatrixCursor(projection);
                albums.addRow(new Object[projection.length]);
                cursors.add(albums);
                return albums;
            }
            if (path.size() == 3 && path.get(2).equals("media")) {
                selection = DatabaseUtils.concatenateWhere(selection, "mime_type LIKE ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {path.get(1) + "/%"});
            }
            Cursor cursor = files.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return files.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return files.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return files.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return files.update(uri, values, selection, selectionArgs);
        }
    }

    /** Starts Main2Activity with intent (null for a plain launch) and registers the plugin. */
    public FlutterHost launch(Intent intent) {
        activity = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        VideoPlugin.register(this);
        return this;
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public BinaryMessenger messenger() {
        return this;
    }

    @Override
    public PluginRegistry.Registrar addNewIntentListener(PluginRegistry.NewIntentListener listener) {
        intentListeners.add(listener);
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void send(String channel, MethodCall message) {
        events.add(message.method + ": " + message.arguments);
    }

    /** Hands intent to the plugin as Android's onNewIntent would. */
    public void newIntent(Intent intent) {
        for (PluginRegistry.NewIntentListener listener : intentListeners) {
            listener.onNewIntent(intent);
        }
    }

    /** Sends a call and idles the main looper until it is answered, for 60 s at most. */
    public Reply call(String method, Map<String, Object> arguments) throws InterruptedException {
        return call(method, arguments, 60_000);
    }

    /** Sends a call and idles the main looper until it is answered, for waitMs at most. */
    public Reply call(String method, Map<String, Object> arguments, long waitMs) throws InterruptedException {
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return waitForReply(reply, waitMs);
    }

    /** Idles the main looper until reply is answered, for waitMs at most. */
    public static Reply waitForReply(Reply reply, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    /** What MediaMetadataRetriever reports for path, with a plain blue frame at each of framesMs. */
    public static void addVideo(String path, String duration, int width, int height, long... framesMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        for (long ms : framesMs) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }
    }

    /** The arguments of a call, from keys and values in turn. */
    public static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The next activity that the app asked Android to start, with its extras, or null. */
    public String nextStartedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : describe(intent);
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }

    public static class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode + " " + errorMessage;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind == null ? "no reply" : "notImplemented".equals(kind) ? kind : kind + ": " + value;
        }
    }

    @Test
    public void start() throws Exception {
        String file = System.getProperty("calls");
        JSONObject input = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // The app's external files, kept after the run: target/flutter-host/Android/data/com.orange.video_mon
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target", "flutter-host").toAbsolutePath());
        JSONArray media = input.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject row = media.getJSONObject(i);
            ContentValues values = new ContentValues();
            JSONObject fields = row.getJSONObject("values");
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, fields.getString(key));
            }
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse(row.getString("uri")), values);
            System.out.println("inserted " + uri);
        }
        JSONArray videos = input.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            JSONArray frames = video.optJSONArray("frames");
            long[] framesMs = new long[frames == null ? 0 : frames.length()];
            for (int j = 0; j < framesMs.length; j++) {
                framesMs[j] = frames.getLong(j);
            }
            addVideo(video.getString("path"), video.getString("duration"), video.getInt("width"), video.getInt("height"), framesMs);
        }
        launch(input.has("intent") ? intent(input.getJSONObject("intent")) : null);
        printStartedActivities();
        JSONArray calls = input.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (call.has("newIntent")) {
                newIntent(intent(call.getJSONObject("newIntent")));
                System.out.println("newIntent " + call.get("newIntent"));
                continue;
            }
            String method = call.getString("method");
            @SuppressWarnings("unchecked")
            Map<String, Object> arguments = (Map<String, Object>) plain(call.optJSONObject("arguments"));
            Reply reply = call(method, arguments);
            for (String event : events) {
                System.out.println("  event " + event);
            }
            events.clear();
            System.out.println(method + " -> " + reply);
            printStartedActivities();
        }
    }

    private void printStartedActivities() {
        for (String started = nextStartedActivity(); started != null; started = nextStartedActivity()) {
            System.out.println("  started " + started);
        }
    }

    private static Intent intent(JSONObject json) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(json.optString("data")), json.optString("type", null));
    }

    /** JSON as Flutter's codec hands it over: maps, lists, Integer where a number fits. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
