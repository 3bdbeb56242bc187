/*
 * Collects absolute directory paths from an Android Context into a Serializable holder. These are
 * the app's internal files directory, its app-specific external files directory and, when
 * available, the shared external storage root.
 */
package com.orange.video_plugin.media;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.orange.video_plugin.KeepNotProguard;

import java.io.Serializable;

@KeepNotProguard
public class FileInfo implements Serializable {

    public String publicFileDir;
    public String privateFileDir;
    public String sdcardDir;

    public static FileInfo getFileInfo(Context context) {
        FileInfo info = new FileInfo();
        info.privateFileDir = context.getFilesDir().getAbsolutePath();
        info.publicFileDir = context.getExternalFilesDir(null).getAbsolutePath();
        String sdcardStatus = Environment.getExternalStorageState();
        // sdcardDir is set only when the external storage state equals MEDIA_MOUNTED; otherwise it
        // stays null.
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, sdcardStatus)) {
            info.sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return info;
    }
}
