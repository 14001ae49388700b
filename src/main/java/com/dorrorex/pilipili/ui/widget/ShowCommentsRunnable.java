package com.dorrorex.pilipili.ui.widget;

class ShowCommentsRunnable implements Runnable {

ShowCommentsRunnable(CommentsViewNew owner) {
    this.owner = owner;
}

@Override
public void run() {
    owner.highlighting = false;
    owner.fadingOut = true;
    owner.postInvalidate();
}

final CommentsViewNew owner;
}
