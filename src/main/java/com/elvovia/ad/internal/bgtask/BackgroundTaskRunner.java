/*
 * Runs queued Runnables one at a time on a dedicated HandlerThread. Callers add tasks from any
 * thread, and each processNext posts one job that polls the oldest task and runs it there.
 */
package com.elvovia.ad.internal.bgtask;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs queued tasks on its own thread, the next one for each processNext().
 */
public class BackgroundTaskRunner {
    public static class TaskQueue extends ConcurrentLinkedQueue<Runnable> {
        public void enqueue(@NonNull final Runnable task) {
            add(task);
        }
    }

    @NonNull
    public final TaskQueue queue;
    @NonNull
    public final HandlerThread handlerThread;
    @NonNull
    public final Handler handler;

    public BackgroundTaskRunner() {
        this.queue = new TaskQueue();
        this.handlerThread = new HandlerThread("BackgroundTaskRunner");
        // The looper exists only after start(), so the Handler must be built after it.
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public void processNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each call runs at most one task: with two tasks queued and one processNext, only
                // the first runs, and an empty queue makes the job do nothing.
                final Runnable task = queue.poll();
                if (task != null) {
                    task.run();
                }
            }
        });
    }
}
