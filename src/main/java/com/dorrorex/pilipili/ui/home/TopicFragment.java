package com.dorrorex.pilipili.ui.home;

import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.adapter.TopicPiliAdapter;

public class TopicFragment extends TabFragment {

	private Topic topic;

	/**
	 * Must be set before onCreate, because createAdapter uses it.
	 */
	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	@Override
	protected BaseItemAdapter<Picture> createAdapter() {
		return new TopicPiliAdapter(getActivity(), this, topic);
	}

	@Override
	protected int getMoreFooterLayout() {
		return R.layout.footer_more3;
	}

	@Override
	public void onLoadEnded() {
		super.onLoadEnded();
		// Runs after the base state handling. An adapter with no more pages but with items shows
		// msg_bottom in the footer. Otherwise footer_loading is shown.
		if (!adapter.hasMore() && adapter.getCount() > 0) {
			((TextView) moreFooter.findViewById(R.id.text)).setText(R.string.msg_bottom);
		} else {
			((TextView) moreFooter.findViewById(R.id.text)).setText(R.string.footer_loading);
		}
	}
}
