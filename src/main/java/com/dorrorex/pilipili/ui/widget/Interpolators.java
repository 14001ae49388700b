package com.dorrorex.pilipili.ui.widget;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolators for the refresh drawing.
 */
final class Interpolators {

    /**
     * Fast at the start and slowing towards the end, so a ring or fade opens quickly and settles
     * at its full size.
     */
    static Interpolator create() {
        // A new instance on each call. With the default factor, t = 0.5 maps to 1 - (1 - 0.5)² =
        // 0.75.
        return new DecelerateInterpolator();
    }
}
