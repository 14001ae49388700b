/*
 * When a listener is set, hands it the comment view's typed text and the avatar's top-left
 * position, measured from the range's top-left corner and converted from pixels to dp.
 */
package com.dorrorex.pilipili.ui.widget;

import android.view.View;

import com.dorrorex.pilipili.ui.util.DisplayUtil;

class CommentClickListener implements View.OnClickListener {

@Override
public void onClick(View view) {
    if (owner.commentListener != null)
        owner.commentListener.onSubmit(owner.input.getText().toString(),
                DisplayUtil.pxToDp(owner.getContext(), owner.avatar.getLeft() - owner.range.left),
                DisplayUtil.pxToDp(owner.getContext(), owner.avatar.getTop() - owner.range.top));
}

CommentClickListener(CommentView commentview) {
    owner = commentview;
}

final CommentView owner;
}
