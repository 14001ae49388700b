/*
 * Click listener that finishes the AddChannelActivity passed to its constructor, whichever view it
 * is attached to and whatever that view is.
 */
package com.dorrorex.pilipili.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;

class AddChannelClickListener implements OnClickListener {
    final AddChannelActivity activity;

    AddChannelClickListener(AddChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
