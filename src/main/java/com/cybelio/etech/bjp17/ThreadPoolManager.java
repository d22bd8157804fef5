/*
 * Shares one fixed thread pool across the process through an eagerly created singleton, sized at
 * 20 threads per available processor (80 on four cores). executeTask queues each Runnable there,
 * and tasks beyond the thread count wait in the pool's queue.
 */
package com.cybelio.etech.bjp17;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static  final ThreadPoolManager manager = new ThreadPoolManager();

    // creating the ThreadPool
    private ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 20);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return manager;
    }

    public void executeTask(Runnable runable) {
        service.execute(runable);
    }
}
