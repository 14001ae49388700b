/*
 * Lists topics, with each row showing the topic image, title and picture count. Data comes from
 * the content manager's topicList loader. refresh and loadMore ask the content manager to reload
 * or extend that list. Results reach onMessage, which passes only TOPIC_LIST messages on to
 * BaseItemAdapter. Rows reuse a TopicViewHolder kept in the view's tag.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.core.message.ErrorCodes;

public class TopicAdapter extends BaseItemAdapter<Topic> {

	public TopicAdapter(Activity activity, AdapterListener listener) {
		initialize(activity, listener);
	}

	@Override
	protected ListRequest<Topic> createLoader() {
		// Returns the content manager's own topicList rather than building a new request, so
		// adapters using the same content manager share one loader.
		return app.getContentManager().topicList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TopicViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_topic, null);
			holder = new TopicViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag();
		}

		Topic item = items.get(position);
		imageLoader.displayImage(item.topicImageUrl, holder.icon);
		holder.title.setText(item.title);
		// String.valueOf is required because TextView.setText(int) treats its argument as a string
		// resource id; with it, a count of 12 is shown as the text 12.
		holder.count.setText(String.valueOf(item.piliCount));

		return convertView;
	}

	public class TopicViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView count;

		public TopicViewHolder(View contentView) {
			icon = (ImageView) contentView.findViewById(R.id.icon);
			title = (TextView) contentView.findViewById(R.id.title);
			count = (TextView) contentView.findViewById(R.id.count);
		}
	}

	@Override
	public void onMessage(int what, int arg0, int arg1, Object... args) {
		// Message codes other than TOPIC_LIST are dropped, so results meant for other lists never
		// reach the base handling.
		switch (what) {
		case ErrorCodes.TOPIC_LIST:
			super.onMessage(what, arg0, arg1, args);
			break;
		}
	}

	@Override
	public boolean hasMore() {
		// Always reports no more pages, whatever has loaded.
		return false;
	}

	@Override
	public void refresh() {
		app.getContentManager().refreshTopics();
		EventTracker.trackTopicRefresh(context);
	}

	@Override
	public void loadMore() {
		app.getContentManager().loadMoreTopics();
	}
}
