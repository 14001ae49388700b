/*
 * Switches the owner from highlighting to fading out and requests a redraw through postInvalidate,
 * which may be called off the UI thread.
 */
package com.dorrorex.pilipili.ui.widget;

class FadeOutHighlightRunnable implements Runnable {

FadeOutHighlightRunnable(CommentsViewNew owner) {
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
