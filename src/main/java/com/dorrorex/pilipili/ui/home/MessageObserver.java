/*
 * Data-set observer that shows MessageFragment's empty view when its adapter has no messages and
 * shows the list otherwise.
 */
package com.dorrorex.pilipili.ui.home;

import android.database.DataSetObserver;
import android.view.View;

class MessageObserver extends DataSetObserver {

	final MessageFragment fragment;

	MessageObserver(MessageFragment messageFragment) {
		this.fragment = messageFragment;
	}


	@Override
	public void onChanged() {
		super.onChanged();
		// The observer is registered in onCreate, before the views exist, so changes that arrive
		// before onCreateView are skipped.
		if (fragment.emptyView != null && fragment.listView != null) {
			if (fragment.adapter.getCount() == 0) {
				fragment.emptyView.setVisibility(View.VISIBLE);
				fragment.listView.setVisibility(View.GONE);
			} else {
				fragment.emptyView.setVisibility(View.GONE);
				fragment.listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
	}
}
