/*
 * Holds a one-permit Semaphore, a single-thread Executor and a LinkedList of Task runnables;
 * running a Task looks at the head of that list when it is non-empty.
 */
package com.orange.video_plugin.media;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class MediaTask {

    private Semaphore semaphore = new Semaphore(1);
    private Executor executor = Executors.newSingleThreadExecutor();

    private  class Task implements Runnable {

        @Override
        public void run() {
            if (tasks.size() > 0) {
                tasks.getFirst().run();
            }
        }
    }

    private LinkedList<Task> tasks = new LinkedList<>();

}
