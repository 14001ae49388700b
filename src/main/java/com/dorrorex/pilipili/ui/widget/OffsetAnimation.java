/*
 * Moves the layout's target view from fromTop toward originalOffsetTop as the animation runs. Each
 * frame it shifts the view by the gap between the interpolated top and the view's current top.
 */
package com.dorrorex.pilipili.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class OffsetAnimation extends Animation {
    final SwipeRefreshLayout layout;
    OffsetAnimation(SwipeRefreshLayout layout) {
        this.layout = layout;
    }
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // If fromTop already equals originalOffsetTop, the target top stays 0, not
        // originalOffsetTop.
        int targetTop = 0;
        if (layout.fromTop != layout.originalOffsetTop) {
            int startTop = layout.fromTop;
            // Linear interpolation: fromTop 200, originalOffsetTop 0 and time 0.25 give 200 +
            // (-200 * 0.25) = 150.
            targetTop = (startTop + (int) ((layout.originalOffsetTop - startTop) * interpolatedTime));
        }
        int offset = targetTop - layout.target.getTop();
        int currentTop = layout.target.getTop();
        // Clamps the shift so that the resulting top is never negative.
        if (offset + currentTop < 0) {
            offset = 0 - currentTop;
        }
        layout.setTargetOffsetTopAndBottom(offset);
    }
}
