/*
 * Sets returningToStart on the layout and animates its offset to targetOffsetTop plus top padding,
 * reporting to returnListener.
 */
package com.dorrorex.pilipili.ui.widget;

class ShowRefreshRunnable implements Runnable {
    final SwipeRefreshLayout layout;
    ShowRefreshRunnable(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.returningToStart = true;
        layout.animateOffsetTo(layout.targetOffsetTop + layout.getPaddingTop(),
                layout.returnListener);
    }
}
