/*
 * Drives the ripple effect's progress from the layout's fromProgress linearly down to 0 over the
 * animation.
 */
package com.dorrorex.pilipili.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ProgressAnimation extends Animation {
    final SwipeRefreshLayout layout;

    ProgressAnimation(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void applyTransformation(float interpolatedTime,
                                    Transformation t) {
        // For example, fromProgress 0.8 at time 0.5 gives 0.8 - 0.8 * 0.5 = 0.4.
        float targetProgress = layout.fromProgress + ((0 - layout.fromProgress) * interpolatedTime);
        layout.rippleEffect.setProgress(targetProgress);
    }
}
