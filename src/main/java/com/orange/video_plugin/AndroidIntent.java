/*
 * Turns a Flutter channel call into an Android activity launch. handleIntent reads the action,
 * extra, data, type and title arguments. It either hands "open_file" to openFile or builds an
 * intent from the other arguments, optionally wrapped in a chooser. File paths become content URIs
 * through a FileProvider whose authority comes from the package name. Each path answers the
 * channel with null once startActivity returns.
 */
package com.orange.video_plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class AndroidIntent {
    /**
     * Short aliases map to platform action constants, and any other string passes through
     * unchanged. For example, "action_view" becomes Intent.ACTION_VIEW, while
     * "android.intent.action.DIAL" is used as given.
     */
    private static String resolveAction(String action) {
        String realAction;
        switch (action) {
            case "action_view":
                realAction = Intent.ACTION_VIEW;
                break;
            case "action_send":
                realAction = Intent.ACTION_SEND;
                break;
            case "action_voice":
                realAction = Intent.ACTION_VOICE_COMMAND;
                break;
            case "action_location_source_settings":
                realAction = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                break;
            case "settings":
                realAction = Settings.ACTION_SETTINGS;
                break;
            default:
                realAction = action;
        }

        return realAction;
    }

    public static void handleIntent(Context context, MethodCall call, MethodChannel.Result result) {
        String action = call.argument("action");
        // "open_file" is checked before alias resolution because it is handled by openFile, not by
        // a plain action intent.
        if (TextUtils.equals("open_file", action)) {
            openFile(context, call, result);
            return;
        }

        Intent i = new Intent(resolveAction(action));

        if (call.argument("extra") != null) {
            i.putExtra(Intent.EXTRA_TEXT, (String) call.argument("extra"));
        }

        if (call.argument("data") != null) {
            i.setData(Uri.parse(call.argument("data")));
        }

        // Intent.setType clears any data set above, so when a data argument is present it is set
        // again here. This time it is a FileProvider URI, also attached as EXTRA_STREAM for share
        // targets.
        if (call.argument("type") != null) {
            String type = call.argument("type");
            i.setType(type);
            if (call.hasArgument("data")) {
                Uri uri = getFileUri(context, call.argument("data"));
                i.setDataAndType(uri, type);
                i.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        String title = call.argument("title");
        // An empty or absent title launches directly; otherwise a chooser titled with it is shown.
        if (TextUtils.isEmpty(title)) {
            context.startActivity(i);
        } else {
            context.startActivity(Intent.createChooser(i, title));
        }
        result.success(null);

    }

    /**
     * Builds the authority as package name plus ".fileprovider", so package com.orange.video_mon
     * gives com.orange.video_mon.fileprovider. getUriForFile throws IllegalArgumentException for a
     * path outside the provider's configured roots.
     */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void openFile(Context context, MethodCall call, MethodChannel.Result result) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String data = call.argument("data");
        String type = call.argument("type");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = getFileUri(context, data);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        } else {
            File file = new File(data);
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        context.startActivity(intent);
        result.success(null);
    }
}
