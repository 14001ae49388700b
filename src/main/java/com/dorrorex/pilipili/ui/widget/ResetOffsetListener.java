/*
 * When the animation it listens to ends, this listener sets the layout's targetOffsetTop back to
 * 0. The call layout.super() ties it to that layout instance.
 */
package com.dorrorex.pilipili.ui.widget;

import android.view.animation.Animation;

class ResetOffsetListener extends SwipeRefreshLayout.AnimationEndListener {
    final SwipeRefreshLayout layout;
    ResetOffsetListener(SwipeRefreshLayout layout) {
        layout.super();
        this.layout = layout;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        layout.targetOffsetTop = 0;
    }
}
