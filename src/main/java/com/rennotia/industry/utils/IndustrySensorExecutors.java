/*
 * Holds a lazily created, process-wide pair of executors: a small thread pool for background work,
 * and an executor that hands tasks to the Android main thread through a Handler.
 */
package com.rennotia.industry.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IndustrySensorExecutors {
    private final Executor mainThreadExecutor;
    private final ExecutorService diskIoExecutor;
    private static IndustrySensorExecutors instance;

    private IndustrySensorExecutors() {
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core
        // size only when the queue is full. So one thread runs the tasks in submission order, and
        // the 80 ms keep-alive never applies.
        this(new ThreadPoolExecutor(1, 2, 80, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()), new MainThreadExecutor());
    }

    private IndustrySensorExecutors(ExecutorService diskIo, Executor mainThreadExecutor) {
        this.diskIoExecutor = diskIo;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    /**
     * Checks again inside the lock, so two threads arriving together create only one instance.
     */
    public static IndustrySensorExecutors getInstance() {
        if (instance == null) {
            synchronized (IndustrySensorExecutors.class) {
                if (instance == null) {
                    instance = new IndustrySensorExecutors();
                }
            }
        }
        return instance;
    }

    public ExecutorService getDiskIO() {
        return diskIoExecutor;
    }

    public Executor getMainThread() {
        return mainThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The command runs later on the main looper, in the order it was posted.
            handler.post(command);
        }
    }
}
