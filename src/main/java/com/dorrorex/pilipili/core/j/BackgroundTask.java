/*
 * A Runnable that passes its constructor arguments to execute and then calls onFinished. Any
 * Throwable from execute is caught and printed, so onFinished runs even after a failure.
 */
package com.dorrorex.pilipili.core.j;

public abstract class BackgroundTask implements Runnable {
    protected Object[] args;

    /**
     * With this constructor args stays null, and execute and onFinished receive null.
     */
    public BackgroundTask() {
    }

    public BackgroundTask(Object... args) {
        this.args = args;
    }

    public abstract void execute(Object[] args);

    public void onFinished(Object[] args) {
    }

    @Override
    public void run() {
        try {
            execute(args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        onFinished(args);
    }
}
