/*
 * Captures the file path and MIME type from an intent's data URI and hands them to the channel
 * once as JSON. The launch intent is checked at construction time through checkStartIntent, and
 * later intents through handleIntent. Both write the same params field, which consumeParamsJson
 * reads and then clears.
 */
package com.orange.video_plugin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;

public class StartHelper {
    private Activity activity;
    private Params params;

    StartHelper(Activity activity) {
        this.activity = activity;
    }

    void checkStartIntent() {
        handleIntent(activity.getIntent());
    }

    /**
     * An intent without data leaves any earlier params untouched. The path is read from the DATA
     * column of a content query. When several rows match, the last one wins, and when none match,
     * params is still replaced with a null path. If the query throws, params keeps its earlier
     * value.
     */
    void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            Cursor cursor = null;
            String path = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    path = cursor.getString(0);
                }

                params = new Params();
                params.path = path;
                params.type = intent.getType();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns JSON such as {"path":"/x.mp4","type":"video/mp4"} (Gson omits null fields) and then
     * clears params, so a second call returns null until a new intent arrives.
     */
    String consumeParamsJson() {
        if (params != null) {
            Gson gson = new Gson();
            String paramsJson = gson.toJson(params);
            params = null;
            return paramsJson;
        }

        return null;
    }

    @KeepNotProguard
    private static class Params {
        public String path;
        public String type;
    }
}
