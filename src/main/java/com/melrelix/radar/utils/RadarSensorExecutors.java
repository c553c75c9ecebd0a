/*
 * Lazily built singleton that holds two executors: a thread pool for background work and one that
 * posts tasks to the Android main looper. Callers take the instance from getInstance, then pick
 * getDiskIO for blocking work or getMainThread to get results back onto the UI thread.
 */
package com.melrelix.radar.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Global executor pools for the whole application.
 */
public class RadarSensorExecutors {
    private static RadarSensorExecutors instance;

    private final ExecutorService diskIOExecutor;

    private final Executor mainThreadExecutor;

    private RadarSensorExecutors() {
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads above the core
        // size only when the queue is full. That never happens here, so tasks run on one thread in
        // submission order, and the maximum of 2 and the 80 ms keep-alive never take effect.
        this(new ThreadPoolExecutor(1, 
        		2, 80L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()),  
                new MainThreadExecutor());
    }

    private RadarSensorExecutors(ExecutorService diskIO, Executor mainThread) {
        diskIOExecutor = diskIO;
        mainThreadExecutor = mainThread;
    }

    public static RadarSensorExecutors getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two first callers from each building an instance.
        if (instance == null) {
            synchronized (RadarSensorExecutors.class) {
                if (instance == null) {
                    instance = new RadarSensorExecutors();
                }
            }
        }
        return instance;
    }

    public ExecutorService getDiskIO() {
        return diskIOExecutor;
    }

    public Executor getMainThread() {
        return mainThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Commands run later on the UI thread in the order they were posted; execute returns at
         * once.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
