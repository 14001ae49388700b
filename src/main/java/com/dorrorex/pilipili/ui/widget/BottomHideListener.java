/*
 * When the animation ends, this listener zeroes the layout's currentProgress and calls
 * setBottomProgress(false). The call layout.super() binds this inner-class listener to that same
 * layout instance.
 */
package com.dorrorex.pilipili.ui.widget;

import android.view.animation.Animation;

class BottomHideListener extends SwipeRefreshLayout.AnimationEndListener {
    final SwipeRefreshLayout layout;
    BottomHideListener(SwipeRefreshLayout layout) {
        layout.super();
        this.layout = layout;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        layout.currentProgress = 0;
        layout.setBottomProgress(false);
    }
}
