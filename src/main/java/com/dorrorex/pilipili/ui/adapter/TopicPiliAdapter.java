/*
 * createLoader, refresh and loadMore each pass topic.id to the content manager. onMessage forwards
 * only TOPIC_PILI_LIST to PiliItemAdapter, so other message codes are ignored.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.app.Activity;

import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.message.ErrorCodes;

/**
 * Adapter for the pictures of one topic; the topic id drives loading, refresh and paging.
 */
public class TopicPiliAdapter extends PiliItemAdapter {

	public Topic topic;

	public TopicPiliAdapter(Activity activity, AdapterListener listener,
			Topic topic) {
		// Set before initialize, so the topic is already in place for anything initialize does.
		this.topic = topic;

		initialize(activity, listener);
	}

	@Override
	protected ListRequest<Picture> createLoader() {
		return app.getContentManager().getTopicLoader(topic.id);
	}

	@Override
	public void onMessage(int what, int arg0, int arg1, Object... args) {
		switch (what) {
		case ErrorCodes.TOPIC_PILI_LIST:
			super.onMessage(what, arg0, arg1, args);
			break;
		}
	}

	@Override
	public void refresh() {
		app.getContentManager().refreshTopicPilis(topic.id);
	}

	@Override
	public void loadMore() {
		app.getContentManager().loadMoreTopicPilis(topic.id);
	}
}
