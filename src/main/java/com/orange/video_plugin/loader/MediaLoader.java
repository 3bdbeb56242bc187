/*
 * Lists the device's audio or video files from MediaStore and returns them as a JSON array to a
 * Flutter method call. Each loadMedia call builds a Task that queries the content resolver on a
 * background thread. Gson turns the rows, held as UnitData objects, into JSON, and onPostExecute
 * passes that string to result.success on the main thread. Video rows also get a JPEG thumbnail,
 * cached in the "thumb" external files folder under the MD5 of the video path. On a later call
 * that file is reused without decoding again.
 */
package com.orange.video_plugin.loader;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.orange.video_plugin.KeepNotProguard;
import com.orange.video_plugin.utils.LogUtils;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MediaLoader {
    private Activity activity;
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Thumbnail cache folder, shared by every Task of this loader.
     */
    private File thumbDir;

    /**
     * The permission request is only sent, not awaited, so a load started before the user answers
     * may find no readable media.
     */
    public MediaLoader(Activity activity) {
        this.activity = activity;
        requestPermissions();
        thumbDir = activity.getExternalFilesDir("thumb");
    }

    /**
     * Only the read permission is checked; if it is missing, both are requested with request code
     * 100, and the answer goes to the activity.
     */
    private void requestPermissions() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int ret = ActivityCompat.checkSelfPermission(this.activity, permission[0]);
        if(ret != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, permission, 100);
        }
    }

    /**
     * On this channel 1 means audio and anything else means video. That differs from UnitData,
     * where TYPE_VIDEO is 1 and TYPE_AUDIO is 2.
     */
    public void loadMedia(int type, MethodChannel.Result result) {
        if(type == 1) {
            loadAudio(result);
        } else {
            loadVideo(result);
        }
    }

    /**
     * The Flutter result is answered once, from onPostExecute on the main thread, as platform
     * channels require.
     */
    private void loadAudio(MethodChannel.Result result) {
        Task task = new Task();
        task.activityRef = new WeakReference<>(this.activity);
        task.type = UnitData.TYPE_AUDIO;
        task.callback = new LoadCallback() {
            @Override
            public void onLoaded(String json) {
                result.success(json);
            }
        };
        task.execute();
    }

    private void loadVideo(MethodChannel.Result result) {
        Task task = new Task();
        task.activityRef = new WeakReference<>(this.activity);
        task.type = UnitData.TYPE_VIDEO;
        task.callback = new LoadCallback() {
            @Override
            public void onLoaded(String json) {
                result.success(json);
            }
        };
        task.execute();
    }

    /**
     * Gives a 32-character lowercase hex MD5 of the string, used as the thumbnail file name, so
     * the same path always maps to the same cache file.
     */
    private static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        // BigInteger drops leading zeros. A digest whose first byte is 0x0a gives 31 hex digits,
        // so one "0" is prepended to reach 32.
        String md5 = new BigInteger(1, hash).toString(16);
        int md5Length = 32;
        while (md5.length() < md5Length) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * An inner class, so it reads thumbDir from the enclosing loader. activityRef, type and
     * callback must be set before execute.
     */
    private class Task extends AsyncTask<Void,Void,String> {
        private WeakReference<Activity> activityRef;
        private int type;
        private LoadCallback callback;

        @Override
        protected String doInBackground(Void... params) {
            return buildJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected String buildJson(Void... params) {
            List<UnitData> mediaList;
            if(this.type == UnitData.TYPE_VIDEO) {
                mediaList = queryVideo();
            } else {
                mediaList = queryAudio();
            }
            // An empty list serializes as "[]". Gson skips null fields, so video entries carry
            // only the fields that were set, plus the numeric defaults.
            return new Gson().toJson(mediaList);
        }

        protected void deliverResult(String s) {
            super.onPostExecute(s);
            callback.onLoaded(s);
        }

        /**
         * Returns an empty list when the activity has been collected or there is no resolver.
         */
        private List<UnitData> queryAudio() {
            List<UnitData> audioList = new ArrayList<>();
            Activity activity = this.activityRef.get();
            if(activity != null) {
                ContentResolver resolver = activity.getContentResolver();
                if (resolver != null) {
                    String[] projection = {
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media._ID
                    };
                    // Newest first, by the date_added column.
                    Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
                    while (cursor.moveToNext()) {
                        // Indices follow the projection order, so reordering the projection means
                        // changing every getString or getLong index below.
                        String path = cursor.getString(0);
                        LogUtils.log(path);
                        UnitData data = UnitData.newUnitData(path, UnitData.TYPE_AUDIO);
                        data.album = cursor.getString(2);
                        data.title = cursor.getString(3);
                        data.artist = cursor.getString(4);
                        data.displayName = cursor.getString(5);
                        data.duration = cursor.getLong(6);
                        long albumID = cursor.getLong(7);
                        // One extra album query per track; a track without album art gets null.
                        data.album_art = queryAlbumArt(resolver, albumID);
                        data.size = cursor.getLong(8);
                        audioList.add(data);
                    }
                    cursor.close();
                }
            }
            return audioList;
        }

        /**
         * Only the path and the thumbnail are filled for video rows. Thumbnails are built here, on
         * the background thread, and can take long on first use.
         */
        private List<UnitData> queryVideo() {
            List<UnitData> videoList = new ArrayList<>();
            Activity activity = this.activityRef.get();
            if (activity != null) {
                ContentResolver resolver = activity.getContentResolver();
                if(resolver != null) {
                    String[] projection = {
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.ALBUM
                    };
                    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        UnitData data = UnitData.newUnitData(path, UnitData.TYPE_VIDEO);
                        data.thumb = getThumbnail(path);
                        videoList.add(data);
                    }
                    cursor.close();
                }
            }
            return videoList;
        }

        /**
         * Returns the album art path for one album id, or null when the album has no row.
         */
        private String queryAlbumArt(ContentResolver resolver, long albumId) {
            String[] projection = {MediaStore.Audio.Albums.ALBUM_ART};
            String selection = null;
            String[] selectionArgs = null;
            // Appends the id as a path segment; id 42 gives the albums content URI followed by
            // "/42".
            Uri uri = Uri.parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString() + "/" + albumId);
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs,null);
            String path = null;
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
            return path;
        }

        /**
         * Returns the cached thumbnail path if one exists. Otherwise it builds and writes a new
         * JPEG, and gives null when no frame can be taken or the write fails.
         */
        private String getThumbnail(String videoPath) {
            String fileName = md5(videoPath) + ".jpg";
            // A linear scan of the folder listing, one pass per video row.
            String[] caches = thumbDir.list();
            for (int i = 0; i < caches.length; i++) {
                if (TextUtils.equals(caches[i], fileName)) {
                    return thumbDir.getAbsolutePath() + "/" + fileName;
                }
            }
            // MINI_KIND is a reduced-size frame; null comes back when the video cannot be decoded.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }
            FileOutputStream fout = null;
            File file = new File(thumbDir, fileName);
            try {
                fout = new FileOutputStream(file);
                // JPEG at quality 80 keeps cached thumbnails small; MINI_KIND is already a reduced
                // size. A failed write gives false, not an exception, e.g. on full storage.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout)) {
                    throw new IOException("thumbnail not written");
                }
                fout.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is removed, so a later run does not take it from the cache.
                file.delete();
                return null;
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file.getAbsolutePath();
        }
    }

    private interface LoadCallback {
        void onLoaded(String json);
    }

    @KeepNotProguard
    public static class UnitData {
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_AUDIO = 2;

        public String path;
        public String album;
        public String artist;
        public String title;
        public String album_art;
        public long size;
        public long duration;
        public String displayName;

        /**
         * TYPE_VIDEO or TYPE_AUDIO, set by newUnitData.
         */
        public int type;

        /**
         * Absolute path of the cached thumbnail; set only for video, and null when none could be
         * made.
         */
        public String thumb;

        public static UnitData newUnitData(String path, int type) {
            UnitData data = new UnitData();
            data.path = path;
            data.type = type;
            return data;
        }
    }
}
