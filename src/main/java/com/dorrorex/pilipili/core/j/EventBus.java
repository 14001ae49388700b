/*
 * Sends tasks to executors looked up by a string tag in one shared instance; both methods are
 * synchronized on it, so a registration and a submit never touch the map at the same time.
 */
package com.dorrorex.pilipili.core.j;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Runs tasks on the executor registered under their tag.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    private final HashMap<String, ExecutorService> executors = new HashMap<String, ExecutorService>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void registerExecutor(String tag, ExecutorService executor) {
        executors.put(tag, executor);
    }

    public synchronized void submit(String tag, Runnable task) {
        // The tag must be registered first; for an unknown tag get returns null and this call
        // throws NullPointerException.
        executors.get(tag).submit(task);
    }
}
