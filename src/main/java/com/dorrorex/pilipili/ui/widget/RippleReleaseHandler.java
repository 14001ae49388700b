/*
 * Connects the comment view to the ripple view's publishListener. An accepted submit clears
 * released, hides the comment view and signals onPublishCancel. Hiding clears released and signals
 * cancel as well.
 */
package com.dorrorex.pilipili.ui.widget;

import com.dorrorex.pilipili.ui.widget.CommentView.CommentListener;

class RippleReleaseHandler implements CommentListener {
    final PiliRippleView view;
    RippleReleaseHandler(PiliRippleView view) {
        this.view = view;
    }
    @Override
    public void onSubmit(String content, float x, float y) {
        // When onPublish returns false, the comment view stays open and released is left
        // unchanged.
        if (view.publishListener != null && view.publishListener.onPublish(content, x, y)) {
            view.released = false;
            view.commentView.hide();
            view.publishListener.onPublishCancel();
        }
    }

    @Override
    public void onHide() {
        if (view.publishListener != null) {
            view.released = false;
            view.publishListener.onPublishCancel();
        }
    }
}
