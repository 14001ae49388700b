package com.dorrorex.pilipili.core.j;

/**
 * Start/stop contract with a query for the current running state.
 */
public interface Lifecycle {
    void start();

    boolean isRunning();

    void stop();
}
