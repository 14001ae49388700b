/*
 * Waits for the result of one like request. On ERROR it shows a toast, clears the liked flag that
 * onLikeClick had already set on the picture, and redraws the adapter's rows. Other result codes
 * are ignored.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.widget.Toast;

import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.Picture;

class LikeCallback implements MessageListener {

    final PiliItemAdapter adapter;
    final Picture item;

    LikeCallback(PiliItemAdapter adapter, Picture item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onMessage(int what, int resultCode, int arg2, Object... obj) {
        // the like request failed: undo the optimistic update
        if (resultCode == ErrorCodes.ERROR) {
            Toast.makeText(this.adapter.context, "网络不大好，点赞失败了", Toast.LENGTH_SHORT).show();
            this.item.liked = false;
            this.adapter.notifyDataSetChanged();
        }
    }
}
