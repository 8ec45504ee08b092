/*
 * One lazily created, process-wide executor whose three fixed threads run submitted tasks; tasks
 * beyond three wait in the pool's queue.
 */
package com.fenlalor.wtw2.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for image loading and downloads.
 */
public class WorkerThreads {
    private static WorkerThreads instance;

    ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Synchronized, so two first callers can't each create a pool.
     */
    public static synchronized WorkerThreads getInstance() {
        if (instance == null) {
            instance = new WorkerThreads();
        }
        return instance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runS(Runnable runnable) {
        getInstance().run(runnable);
    }
}
