/*
 * Lazily creates one process-wide holder for a single-thread executor, with double-checked locking
 * in getInstance; tasks submitted through getExecutor run one at a time, in submission order.
 */
package com.valnora.sensor.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {
    private static ExecutorManager instance;
    //单线程池的异步线程
    private final ExecutorService executor;

    private ExecutorManager() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3));
    }

    private ExecutorManager(ExecutorService executor, ExecutorService mMoreExecutor) {
        this.executor = executor;
    }

    //获取门面实例
    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
