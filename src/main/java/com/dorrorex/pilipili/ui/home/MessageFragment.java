/*
 * Lists push messages from a MessageAdapter and switches between the list and an empty view as the
 * count changes. onCreate builds the adapter and registers both its listener and a
 * MessageObserver, and onDestroy unregisters both. onCreateView then sets the first visibility
 * from the current count, and the observer keeps it up to date afterwards. A tap on a message
 * opens the picture detail screen, and when scrolling stops near the bottom the next batch of
 * messages is requested.
 */
package com.dorrorex.pilipili.ui.home;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.TrackedFragment;
import com.dorrorex.pilipili.core.message2.PushMessage;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.adapter.MessageAdapter;
import com.dorrorex.pilipili.ui.widget.SwipeRefreshLayout;

public class MessageFragment extends TrackedFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	ListView listView;
	MessageAdapter adapter;
	View emptyView;
	private SwipeRefreshLayout swipeRefresh;
	private DataSetObserver observer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		emptyView = view.findViewById(R.id.empty);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// The adapter is created in onCreate, which runs before this, so its count can already be
		// nonzero when the view is built.
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(R.color.swipe_refresh_progress_1, R.color.swipe_refresh_progress_2,
				R.color.swipe_refresh_progress_3, R.color.swipe_refresh_progress_4);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the adapter's range are ignored.
		if (position >= 0 && position < adapter.getCount()) {
			PushMessage msg = adapter.getMessage(position);
			// Type 1 opens the picture at its micropost and type 7 opens the picture alone. For an
			// unread message the message hash is passed as well. Other types do nothing.
			switch (msg.type) {
			case 1:
				if (msg.read == true) {
					PiliDetailActivity.start(getActivity(), msg.payload.getString("pili_id"), msg.payload.getString("micropost_id"));

				} else {
					PiliDetailActivity.startWithHash(getActivity(), msg.payload.getString("pili_id"), msg.hash,
						msg.payload.getString("micropost_id"));
				}
				break;
			case 7:
				if (msg.read == true) {
					PiliDetailActivity.start(getActivity(), msg.payload.getString("pili_id"));
				} else {
					PiliDetailActivity.startWithHash(getActivity(), msg.payload.getString("pili_id"), msg.hash);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is already usable in onCreate, so the adapter outlives view re-creation
		// and keeps its messages.
		adapter = new MessageAdapter(getActivity());
		adapter.registerListener();
		observer = new MessageObserver(this);
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void onDestroy() {
		// Unregisters in the reverse of the order used in onCreate.
		adapter.unregisterDataSetObserver(observer);
		adapter.unregisterListener();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last visible position within 3 of the count. For
		// example, with count 20 it fires at position 17 or later, and only when the adapter
		// reports more messages.
		if (listView.getVisibility() == View.VISIBLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 3) {
			if (adapter.hasMoreMessages()) {
				adapter.loadMessages(true);
			}
		}
	}

	@Override
	public void refreshData() {
		// Setting the adapter again rebuilds the list's rows, and then the spinner is stopped.
		listView.setAdapter(adapter);
		swipeRefresh.setRefreshing(false);
	}


}
