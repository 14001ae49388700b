/*
 * Item-click handler for PiliDetailFragment's comment list that only records a comment-click event
 * with the fragment's context and ignores the clicked row.
 */
package com.dorrorex.pilipili.ui.home;

import android.view.View;
import android.widget.AdapterView;

import com.dorrorex.pilipili.ui.util.EventTracker;

class DetailItemClickListener implements AdapterView.OnItemClickListener {

	final PiliDetailFragment owner;

	DetailItemClickListener(PiliDetailFragment piliDetailFragment) {
		this.owner = piliDetailFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EventTracker.trackCommentClick(owner.context);
	}
}
