package com.dorrorex.pilipili.core.j;

/**
 * Cancel/release contract with a query for the cancelled state.
 */
public interface Lifecycle {
    void cancel();

    boolean isCancelled();

    void release();
}
