/*
 * Merges several SVG assets into one PNG and reports the saved file's path. runMergeTask parses a
 * JSON description into MergeInfo with Gson and rejects empty input at once. Otherwise it starts
 * Task, which runs on an AsyncTask background thread. The task rasterizes each listed SVG, scales
 * and moves it into its target rectangle on a canvas, and writes the canvas to a timestamped PNG
 * in the app's external files directory. The path, or null, is then handed to the callback on the
 * main thread.
 */
package com.orange.video_plugin.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.google.gson.Gson;
import com.orange.video_plugin.KeepNotProguard;
import com.orange.video_plugin.ValueCallback;
import com.orange.video_plugin.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@KeepNotProguard
public class Image {
    /**
     * Runs on the calling thread up to execute. An empty string, JSON that parses to null, or a
     * missing or empty images list gives the callback null right away, and no task is started.
     */
    public static void runMergeTask(Context context, String mergeInfo, int width, int height, ValueCallback<String> callback) {
        if (TextUtils.isEmpty(mergeInfo)) {
            callback.onValue(null);
            return;
        }
        MergeInfo info = new Gson().fromJson(mergeInfo, MergeInfo.class);
        if(info == null || info.images == null || info.images.size() <= 0) {
            callback.onValue(null);
            return;
        }
        new Task(context, width, height, callback).execute(info);
    }

    @KeepNotProguard
    public static class MergeInfo {
        /**
         * Pixel size of the output canvas. It must be positive, since Bitmap.createBitmap throws
         * for a width or height of zero or less.
         */
        public int outWidth;
        public int outHeight;
        public List<ImageParam> images;
    }

    @KeepNotProguard
    public static class ImageParam {
        /**
         * Asset path below flutter_assets, plus the target rectangle in output pixels; right and
         * bottom are exclusive edges.
         */
        public String path;
        public int left;
        public int top;
        public int right;
        public int bottom;

        /**
         * For left 10 and right 160 the width is 150. If right is smaller than left, the width is
         * negative and the image is drawn mirrored.
         */
        int getWidth() {
            return right - left;
        }

        int getHeight() {
            return bottom - top;
        }
    }

    private static class Task extends AsyncTask<MergeInfo,Void,String> {

        private ValueCallback<String> callback;
        private int width;
        private int height;
        /**
         * Held weakly, so a pending task does not keep the context alive.
         */
        private WeakReference<Context> contextRef;
        public Task(Context context, int width, int height, ValueCallback<String> callback) {
            this.callback = callback;
            this.width = width;
            this.height = height;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(MergeInfo... params) {
            return merge(params);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }


        /**
         * Only the first MergeInfo is used; with no argument the result is null.
         */
        protected String merge(MergeInfo... infos) {
            LogUtils.log("begin merge");
            String result = null;
            if(infos.length > 0) {
                File file = renderMergedImage(infos[0]);
                if (file != null) {
                    result = file.getAbsolutePath();
                }
            }
            LogUtils.log("end merge");
            return result;
        }

        private File renderMergedImage(MergeInfo info) {
            Context context = contextRef.get();
            // Once the context is collected, e.g. after the screen is closed, nothing is drawn
            // and the result is null.
            if (context == null) {
                return null;
            }
            // Merged files go to the ".merge" folder under the app's external files directory.
            File saveDir = context.getExternalFilesDir(".merge");
            // The canvas size comes from outWidth and outHeight in the JSON; the task's width and
            // height fields are not read here.
            Bitmap bitmap = Bitmap.createBitmap(info.outWidth, info.outHeight,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < info.images.size(); i++) {
                ImageParam param = info.images.get(i);
                // Each SVG arrives as a 300x300 bitmap, or null if it could not be read, and an
                // image that cannot be read is skipped.
                Bitmap src = loadBitmapFromSvg(context, param.path);
                if (src != null) {
                    // Example: a 150x100 target from a 300x300 source gives xScale 0.5 and yScale
                    // about 0.333, so the aspect ratio follows the target rectangle.
                    float xScale = param.getWidth() * 1.0f / src.getWidth();
                    float yScale = param.getHeight() * 1.0f / src.getHeight();
                    int offsetX = param.left;
                    int offsetY = param.top;
                    Matrix matrix = new Matrix();
                    matrix.postScale(xScale, yScale);
                    // Scale first, then translate, so the offset is in output pixels. In the other
                    // order the offset itself would be scaled.
                    matrix.postTranslate(offsetX, offsetY);
                    canvas.drawBitmap(src, matrix, paint);
                    // Freed right after drawing, so only one source bitmap is held at a time.
                    src.recycle();
                }
            }
            File file = saveBitmap(saveDir, bitmap);
            bitmap.recycle();
            return file;
        }

        private File saveBitmap(File saveDir, Bitmap bitmap) {
            FileOutputStream stream = null;
            File file = null;
            try{
                // Names have one-second resolution, so a second merge within the same second
                // replaces the earlier file through the delete below.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                String dateString = dateFormat.format(new Date());
                file = new File(saveDir, "merge_"+dateString+".png");
                if (file.exists()) {
                    file.delete();
                }
                stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (IOException e) {
                e.printStackTrace();
                // A file that could not be written gives no path.
                file = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }

        /**
         * Called on the main thread from onPostExecute; the callback gets null whenever no file
         * was produced.
         */
        protected void deliverResult(String result) {
            super.onPostExecute(result);
            callback.onValue(result);
        }
    }

    /**
     * Decodes a raster asset from flutter_assets, where Flutter packs its assets. It returns null
     * for a null context or a missing asset.
     */
    private static Bitmap loadBitmap(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        AssetManager manager = context.getAssets();
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = manager.open("flutter_assets/"+fileName);
            bitmap = BitmapFactory.decodeStream(is);
            LogUtils.log("width = " + bitmap.getWidth());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
            // any other failure is swallowed and the current bitmap returned
            return bitmap;
        }
    }

    /**
     * Renders the SVG asset into a fresh 300x300 ARGB bitmap. A parse or read error is printed and
     * gives null.
     */
    private static Bitmap loadBitmapFromSvg(Context context, String fileName) {
        AssetManager am = context.getAssets();
        Bitmap bitmap = null;
        try {
            SVG svg = SVG.getFromAsset(am, "flutter_assets/"+fileName);
            // A fixed document size, so every SVG is drawn at 300x300 whatever its own viewBox;
            // renderMergedImage then rescales it to its target.
            float width = 300;
            float height = 300;
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
            bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,300,300);
            drawable.draw(canvas);
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return bitmap;
    }

    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
