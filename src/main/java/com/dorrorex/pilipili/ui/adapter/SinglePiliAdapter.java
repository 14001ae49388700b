/*
 * Shows exactly one Picture through the PiliItemAdapter machinery. Paging is off: refresh and
 * loadMore do nothing, the loader is an EmptyListRequest, and reloadData puts the list back to
 * that single picture. Likes go through ActionManager.likePili with a SinglePiliLikeCallback.
 * LikeStateListener is told when the liked flag is set, and again if the callback rolls it back.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.request.CursorPage;
import com.dorrorex.pilipili.core.request.ListRequest;

public class SinglePiliAdapter extends PiliItemAdapter {

	/**
	 * Package-private, like stateListener, because SinglePiliLikeCallback reads both to show its
	 * toast and to notify the listener.
	 */
	Activity activity;
	LikeStateListener stateListener;

	private Picture item;
	private String[] highlightedIds;

	public SinglePiliAdapter(Activity activity, AdapterListener listener,
			Picture commented) {
		this.item = commented;
		this.activity = activity;
		initialize(activity, listener);
		this.items.add(item);
	}

	public void setHighlightedIds(String... ids) {
		this.highlightedIds = ids;
	}

	@Override
	protected ListRequest<Picture> createLoader() {
		return new EmptyListRequest(this, 0, 0, new CursorPage(), 0);
	}

	@Override
	protected void reloadData() {
		items.clear();
		items.add(item);
	}

	@Override
	public void onMessage(int requestId, int what, int arg1, Object... args) {
	}

	@Override
	public void bindHolder(ItemHolder holder, int position) {
		super.bindHolder(holder, position);

		// Clearing the root's click listener removes any listener the base bindHolder set, so
		// tapping the card itself does nothing in this adapter.
		holder.itemRoot.setOnClickListener(null);
		if (highlightedIds != null && highlightedIds.length > 0) {
			holder.comments.setHighlightedIds(highlightedIds);
			// The ids are cleared after use so highlighting happens on the first bind only.
			highlightedIds = null;
		}
	}

	@Override
	public void onLikeClick(View view) {
		Picture item = (Picture) view.getTag();
		// Marked liked before the request returns; SinglePiliLikeCallback sets it back to false on
		// failure.
		item.liked = true;
		if (stateListener != null) {
			stateListener.onStateChanged();
		}

		CoreManager.getInstance().getActionManager()
				.likePili(new SinglePiliLikeCallback(this, item), item.id);
	}

	@Override
	public void refresh() {
		// do nothing
	}

	@Override
	public void loadMore() {
		// do nothing
	}

	public void setStateListener(LikeStateListener listener) {
		this.stateListener = listener;
	}

	public static interface LikeStateListener {
		void onStateChanged();
	}
}
