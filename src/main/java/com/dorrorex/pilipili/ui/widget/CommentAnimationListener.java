/*
 * Calls the callback's onFinished when an animation ends, and only if a callback was supplied;
 * start and repeat events do nothing.
 */
package com.dorrorex.pilipili.ui.widget;

import android.view.animation.Animation;

class CommentAnimationListener implements Animation.AnimationListener {

@Override
public void onAnimationEnd(Animation animation) {
    if (callback != null) {
        callback.onFinished();
    }
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}

CommentAnimationListener(CommentsViewNew commentsView, CommentsViewNew.FadeEndCallback endCallback) {
    owner = commentsView;
    callback = endCallback;
}

final CommentsViewNew.FadeEndCallback callback;
final CommentsViewNew owner;
}
