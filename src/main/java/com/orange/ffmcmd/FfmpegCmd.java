/*
 * Lazily created singleton that owns one background HandlerThread. execute posts each command to
 * its looper, so commands run one at a time in posting order. Each posted task starts the native
 * run and waits on a latch until the completion callback fires, which keeps the thread busy until
 * that run ends.
 */
package com.orange.ffmcmd;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;

public class FfmpegCmd {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance,
     * which double-checked locking needs.
     */
    private static volatile FfmpegCmd instance = null;

    private HandlerThread handlerThread;

    private Handler ffmHandler;

    private FfmpegCmd() {
        handlerThread = new HandlerThread("ffmpeg-cmd");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        ffmHandler = new Handler(handlerThread.getLooper());
    }

    public static FfmpegCmd getInstance() {
        if (instance == null) {
            synchronized (FfmpegCmd.class) {
                if (instance == null) {
                    instance = new FfmpegCmd();
                }
            }
        }
        return instance;
    }

    public void execute(Command command, FfmpegCallback callback) {
        execute(command.cmd(), callback);
    }

    public void execute(final String[] cmd, final FfmpegCallback callback) {
        ffmHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new latch per command, counted down only by that run's completion.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                Ffmpeg.run(cmd, new FfmpegCallback() {
                    @Override
                    public void onProgressCallback(float progress, float time) {
                        if (callback != null) {
                            callback.onProgressCallback(progress, time);
                        }
                    }

                    @Override
                    public void onCompleteCallback(int ret) {
                        // The caller's callback may be null; the latch is still counted down
                        // below.
                        if (callback != null) {
                            callback.onCompleteCallback(ret);
                        }
                        // Counting down after forwarding means the caller's completion handler
                        // finishes before the next queued command starts.
                        countDownLatch.countDown();
                    }
                });
                try {
                    // Returns at once if native_exit already fired during Ffmpeg.run; if it is
                    // never called, this thread and every later queued command wait.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
