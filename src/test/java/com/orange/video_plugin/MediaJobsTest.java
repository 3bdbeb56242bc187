/*
 * Sends the plugin's media calls through a FlutterHost launched anew before each test, then checks
 * the replies, the progress events and the files left in the app's external files directories.
 * Videos are made with exeCmd from an ffmpeg command given as a JSON array, then read back with
 * getInputInfo or by extracting a frame; getVideoInfo and getFrameAtTime see only what
 * FlutterHost.addVideo registered.
 */
package com.orange.video_plugin;

import static com.orange.video_mon.FlutterHost.arguments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.orange.video_mon.FlutterHost;
import com.orange.video_plugin.image.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** exeCmd, getInputInfo and trimVideo through the ffmpeg replacement; getVideoInfo and getFrameAtTime. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    private FlutterHost host;
    private File dir;

    @Before
    public void setUp() {
        // dir is the app's external files directory, where the videos made here are written.
        host = new FlutterHost().launch(null);
        dir = host.activity().getExternalFilesDir(null);
    }

    /** Makes a 3 s 160x120 test video with the exeCmd job; its reply. */
    private Object makeVideo(String name, int id) throws Exception {
        // -y lets ffmpeg overwrite an output left by an earlier call.
        String cmd = "[\"ffmpeg\",\"-y\",\"-f\",\"lavfi\",\"-i\",\"testsrc=duration=3:size=160x120:rate=10\",\"" + new File(dir, name) + "\"]";
        return host.call("exeCmd", arguments("cmd", cmd, "id", id)).value;
    }

    private Object trim(String src, String mergeInfo, String extraInfo, String outFile) throws Exception {
        // Keeps 500 to 1500 ms, so the 3 s input gives a clip of about 1 s.
        return host.call("trimVideo", arguments("src", src, "start", 500, "end", 1500, "mergeInfo", mergeInfo,
                "extraInfo", extraInfo, "outFile", outFile, "id", 2)).value;
    }

    private String inputInfo(Object src) throws Exception {
        return (String) host.call("getInputInfo", arguments("src", src)).value;
    }

    @Test
    public void exeCmdRunsFfmpegAndSendsProgress() throws Exception {
        // 0 answers a command that succeeded, and -1 one that failed, as below.
        assertEquals(0, makeVideo("in.mp4", 1));
        assertTrue(new File(dir, "in.mp4").length() > 0);
        // The first event is a progress report for id 1, with position and duration in either
        // order.
        assertTrue(host.events.toString(), host.events.get(0).matches(
                "onProgressCallback: \\{\"id\":1,\"params\":\\{\"(position|duration)\":[0-9.]+,\"(position|duration)\":[0-9.]+}}"));

        String failing = "[\"ffmpeg\",\"-y\",\"-i\",\"" + new File(dir, "none.mp4") + "\",\"" + new File(dir, "out.mp4") + "\"]";
        assertEquals(-1, host.call("exeCmd", arguments("cmd", failing, "id", 1)).value);
    }

    @Test
    public void getInputInfoNamesDurationAndStream() throws Exception {
        makeVideo("in.mp4", -1);
        String info = inputInfo(new File(dir, "in.mp4").getPath());
        assertTrue(info, info.startsWith("Input #0") && info.contains("Duration: 00:00:03.00") && info.contains("Video: h264"));
        assertNull(inputInfo(new File(dir, "none.mp4").getPath()));
    }

    @Test
    public void trimVideoCutsAndResizes() throws Exception {
        makeVideo("in.mp4", -1);
        String src = new File(dir, "in.mp4").getPath();
        String cut = new File(dir, "cut.mp4").getPath();
        assertEquals(cut, trim(src, null, null, cut));
        // Matching only to the tenths digit lets the clip last anywhere from 1.00 to 1.09 s.
        assertTrue(inputInfo(cut).contains("Duration: 00:00:01.0"));

        String small = new File(dir, "small.mp4").getPath();
        // outWidth and outHeight in extraInfo scale the 160x120 input to 80x60.
        assertEquals(small, trim(src, null, "{\"outWidth\":80,\"outHeight\":60}", small));
        assertTrue(inputInfo(small).contains(" 80x60 "));

        // A missing source gives a null value instead of the output path.
        assertNull(trim(new File(dir, "none.mp4").getPath(), null, null, new File(dir, "n.mp4").getPath()));
    }

    @Test
    public void trimVideoOverlaysTheMergedSvgs() throws Exception {
        makeVideo("in.mp4", -1);
        String merged = new File(dir, "merged.mp4").getPath();
        // A red SVG fills the top left quarter; images/none.svg goes in the bottom right quarter,
        // which the checks below expect to stay transparent.
        String mergeInfo = "{\"outWidth\":160,\"outHeight\":120,\"images\":["
                + "{\"path\":\"images/red.svg\",\"left\":0,\"top\":0,\"right\":80,\"bottom\":60},"
                + "{\"path\":\"images/none.svg\",\"left\":80,\"top\":60,\"right\":160,\"bottom\":120}]}";
        assertEquals(merged, trim(new File(dir, "in.mp4").getPath(), mergeInfo, null, merged));

        File[] pngs = host.activity().getExternalFilesDir(".merge").listFiles();
        Bitmap png = BitmapFactory.decodeFile(pngs[0].getPath());
        assertEquals(160, png.getWidth());
        assertEquals(120, png.getHeight());
        // (40, 30) is the middle of the red box, 0..80 by 0..60; (120, 30) lies in a quarter with
        // no image, and (120, 90) lies in the box of none.svg.
        assertEquals(Color.RED, png.getPixel(40, 30));
        assertEquals(Color.TRANSPARENT, png.getPixel(120, 30));
        assertEquals(Color.TRANSPARENT, png.getPixel(120, 90));

        String frame = new File(dir, "frame.png").getPath();
        // The first frame of the encoded output shows whether the overlay reached the video;
        // encoding is lossy, so red is checked by ranges.
        host.call("exeCmd", arguments("cmd", "[\"ffmpeg\",\"-y\",\"-i\",\"" + merged + "\",\"-frames:v\",\"1\",\"" + frame + "\"]"));
        int pixel = BitmapFactory.decodeFile(frame).getPixel(40, 30);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void aMergeWhoseContextIsGoneAnswersNull() throws Exception {
        FlutterHost.Reply merged = new FlutterHost.Reply();
        // With a null context, the task still answers, with null, instead of throwing or never
        // calling back.
        Image.runMergeTask(null, "{\"outWidth\":16,\"outHeight\":16,\"images\":[{\"path\":\"images/red.svg\",\"right\":16,\"bottom\":16}]}",
                0, 0, merged::success);
        assertEquals("success", FlutterHost.waitForReply(merged, 10_000).kind);
        assertNull(merged.value);
    }

    @Test
    public void getVideoInfoReadsTheRetriever() throws Exception {
        FlutterHost.addVideo("/v.mp4", "3000", 160, 120);
        assertEquals("{\"duration\":\"3000\",\"width\":\"160\",\"height\":\"120\"}",
                host.call("getVideoInfo", arguments("src", "/v.mp4")).value);
    }

    @Test
    public void getFrameAtTimeSavesTheFrameAsJpeg() throws Exception {
        // One blue frame at 1500 ms, which FlutterHost stores at 1500000 microseconds.
        FlutterHost.addVideo("/v.mp4", "3000", 160, 120, 1500);

        String path = (String) host.call("getFrameAtTime", arguments("src", "/v.mp4", "time", 1500)).value;
        assertEquals(host.activity().getExternalFilesDir(".thumbs"), new File(path).getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(160, jpeg.getWidth());
        // JPEG is lossy, so blue is checked against a threshold.
        assertTrue(Integer.toHexString(jpeg.getPixel(80, 60)), Color.blue(jpeg.getPixel(80, 60)) > 200);

        // No frame was registered at 1000 ms, so the call succeeds with a null path.
        FlutterHost.Reply none = host.call("getFrameAtTime", arguments("src", "/v.mp4", "time", 1000));
        assertEquals("success", none.kind);
        assertNull(none.value);
    }
}
