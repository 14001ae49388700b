/*
 * Starts the layout's return to rest. When a ripple effect exists, it animates progress from its
 * current value to zero with the layout's duration, interpolator and listener. It then always
 * animates the offset to targetOffsetTop plus top padding.
 */
package com.dorrorex.pilipili.ui.widget;

class StartAnimationRunnable implements Runnable {
    final SwipeRefreshLayout layout;
    StartAnimationRunnable(SwipeRefreshLayout layout) {
        this.layout = layout;
    }
    @Override
    public void run() {
        layout.returningToStart = true;
        if (layout.rippleEffect != null) {
            // Captured before starting, because ProgressAnimation interpolates from fromProgress
            // on every frame.
            layout.fromProgress = layout.currentProgress;
            layout.progressAnimation.setDuration(layout.animationDuration);
            layout.progressAnimation.setAnimationListener(layout.progressAnimationListener);
            // Clears any earlier run, so this reused animation starts from its beginning.
            layout.progressAnimation.reset();
            layout.progressAnimation.setInterpolator(layout.interpolator);
            layout.startAnimation(layout.progressAnimation);
        }

        layout.animateOffsetTo(layout.targetOffsetTop + layout.getPaddingTop(),
                layout.returnListener);
    }
}
