/*
 * Runs getMedias, getStartWithExternalUriInfo and startIntent against rows inserted through the
 * content resolver, which FlutterHost routes to its media provider. Each test inserts its rows
 * before it launches the host. Replies are compared as exact JSON strings, and started activities
 * are read back through nextStartedActivity.
 */
package com.orange.video_plugin;

import static com.orange.video_mon.FlutterHost.arguments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.orange.video_mon.FlutterHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** getMedias, getStartWithExternalUriInfo and startIntent. */
@RunWith(RobolectricTestRunner.class)
public class MediasAndIntentsTest {
    private FlutterHost host;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Building the host registers its media provider, so inserts through resolver reach it;
        // each test launches the host itself.
        host = new FlutterHost();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Every row gets the same duration, artist and album, so the entries differ only in path,
     * title and name.
     */
    private Uri insert(Uri table, String title, String displayName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DURATION, 1000);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "A");
        values.put(MediaStore.Audio.AudioColumns.ALBUM, "B");
        return resolver.insert(table, values);
    }

    /**
     * The file path that the provider recorded for uri, which the replies must echo.
     */
    private String path(Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void getMediasListsAudioNewestFirst() throws Exception {
        Uri old = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Old", "old.mp3", "audio/mpeg");
        Uri song = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Song", "song.mp3", "audio/mpeg");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Clip", "clip.mp4", "video/mp4");
        // Moves Old's DATE_ADDED back to 1, so it sorts after Song.
        ContentValues older = new ContentValues();
        older.put(MediaStore.MediaColumns.DATE_ADDED, 1);
        resolver.update(old, older, null, null);

        String json = (String) host.launch(null).call("getMedias", arguments("loadType", 1)).value;
        // loadType 1 lists only the audio rows, each with album, artist, title, displayName and
        // type 2.
        assertEquals("[{\"path\":\"" + path(song) + "\",\"album\":\"B\",\"artist\":\"A\",\"title\":\"Song\",\"size\":0,"
                + "\"duration\":1000,\"displayName\":\"song.mp3\",\"type\":2},{\"path\":\"" + path(old) + "\",\"album\":\"B\","
                + "\"artist\":\"A\",\"title\":\"Old\",\"size\":0,\"duration\":1000,\"displayName\":\"old.mp3\",\"type\":2}]", json);
        // Every cursor that the provider handed out, album queries included, must be closed by the
        // plugin.
        for (Cursor cursor : host.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void getMediasListsVideos() throws Exception {
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Song", "song.mp3", "audio/mpeg");
        Uri clip = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Clip", "clip.mp4", "video/mp4");

        String json = (String) host.launch(null).call("getMedias", arguments("loadType", 2)).value;
        // Video entries carry only path, size, duration and type 1.
        assertEquals("[{\"path\":\"" + path(clip) + "\",\"size\":0,\"duration\":0,\"type\":1}]", json);
    }

    @Test
    public void startUriInfoIsGivenOnceThenANewIntentsData() throws Exception {
        Uri clip = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Clip", "clip.mp4", "video/mp4");
        Uri song = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Song", "song.mp3", "audio/mpeg");
        // Launched with a VIEW intent on the clip, as when another app opens a file with this one.
        host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"));

        assertEquals("{\"path\":\"" + path(clip) + "\",\"type\":\"video/mp4\"}", host.call("getStartWithExternalUriInfo", null).value);
        // The start uri is handed out only once.
        assertNull(host.call("getStartWithExternalUriInfo", null).value);
        // A new intent's data is reported on the next call.
        host.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/mpeg"));
        assertEquals("{\"path\":\"" + path(song) + "\",\"type\":\"audio/mpeg\"}", host.call("getStartWithExternalUriInfo", null).value);
    }

    @Test
    public void startIntentWithATitleStartsAChooser() throws Exception {
        // Drains any activity started during launch, so the next one read is the one startIntent
        // asked for.
        host.launch(null).nextStartedActivity();
        // With waitMs 0 the looper is never idled, so startIntent must answer before it returns.
        assertEquals("success", host.call("startIntent", arguments("action", "action_send", "extra", "hello", "title", "Share"), 0).kind);
        String started = host.nextStartedActivity();
        // A title wraps the SEND intent, carrying the text, in a chooser with that title.
        assertTrue(started, started.startsWith("Intent { act=android.intent.action.CHOOSER")
                && started.contains("android.intent.extra.INTENT=[Intent { act=android.intent.action.SEND")
                && started.contains("android.intent.extra.TEXT=hello]") && started.endsWith("android.intent.extra.TITLE=Share"));
    }

    @Test
    public void openFileViewsItThroughTheFileProvider() throws Exception {
        host.launch(null).nextStartedActivity();
        File file = new File(host.activity().getExternalFilesDir(null), "cut.mp4");
        // open_file turns the path into a content uri from the app's file provider.
        assertEquals("success", host.call("startIntent", arguments("action", "open_file", "data", file.getPath(), "type", "video/mp4"), 0).kind);
        // The file maps to the provider path external_files/cut.mp4.
        assertEquals("Intent { act=android.intent.action.VIEW dat=content://com.orange.video_mon.fileprovider/... typ=video/mp4 flg=0x1 }"
                + " data=content://com.orange.video_mon.fileprovider/external_files/cut.mp4", host.nextStartedActivity());
    }
}
