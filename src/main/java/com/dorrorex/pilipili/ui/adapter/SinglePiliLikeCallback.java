package com.dorrorex.pilipili.ui.adapter;

import android.widget.Toast;

import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.Picture;

/**
 * Listens for the answer to one like request on one picture of a SinglePiliAdapter.
 */
class SinglePiliLikeCallback implements MessageListener {
	final SinglePiliAdapter owner;
	final Picture item;

	SinglePiliLikeCallback(SinglePiliAdapter owner, Picture item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onMessage(int what, int resultCode,
			int arg1, Object... args) {
		// Only ERROR is handled; on it the like is rolled back and a toast shown, other codes
		// are ignored.
		switch (resultCode) {

		// The outcome is read from the second argument, resultCode; the first, what, is not read.
		case ErrorCodes.ERROR:
			// Needs the owner's activity to be set, since the toast uses it.
			Toast.makeText(owner.activity, "网络不大好，点赞失败了", Toast.LENGTH_SHORT)
					.show();
			// Undoes the early liked flag set in onLikeClick so the view matches the server.
			item.liked = false;
			if (owner.stateListener != null) {
				owner.stateListener.onStateChanged();
			}
			break;
		}
	}
}
