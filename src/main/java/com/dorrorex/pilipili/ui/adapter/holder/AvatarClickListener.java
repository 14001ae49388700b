/*
 * Opens the author's person page when a post's avatar is tapped, passing the Picture's userId and
 * creator to PersonPageActivity.start. The holder, context and item are captured when
 * ItemViewHolder.bind creates the listener.
 */
package com.dorrorex.pilipili.ui.adapter.holder;

import android.content.Context;
import android.view.View;

import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.activity.PersonPageActivity;

class AvatarClickListener implements View.OnClickListener {
	final ItemViewHolder holder;
	final Context context;
	final Picture item;

	AvatarClickListener(ItemViewHolder holder, Context context, Picture item) {
		this.holder = holder;
		this.context = context;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		PersonPageActivity.start(context, item.userId, item.creator);
	}
}
