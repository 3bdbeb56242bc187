/*
 * Runs submitted Runnables one at a time, in submission order, on one background thread.
 */
package com.orange.video_plugin.media;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GetFileInfoTask {

    private Executor executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
