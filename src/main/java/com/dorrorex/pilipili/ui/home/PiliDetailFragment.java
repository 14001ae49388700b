/*
 * Detail screen for one picture and its comments. setPili must be called before onCreate, because
 * createAdapter passes the picture and the highlighted comment ids to a SinglePiliAdapter.
 * initViews turns that adapter's first row into a list header and lists the comments through a
 * CommentAdapter. After a comment or a like change, refreshAfterComment redraws the header and
 * stamps the shared list loaders' update times.
 */
package com.dorrorex.pilipili.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.api2.PilipiliContentManager;
import com.dorrorex.pilipili.core.api2.TopicPiliListRequest;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.adapter.CommentAdapter;
import com.dorrorex.pilipili.ui.adapter.SinglePiliAdapter;

import java.util.Date;

public class PiliDetailFragment extends TabFragment implements SinglePiliAdapter.LikeStateListener {

	private Picture pili;
	private View headerView;
	private String[] extraIds = null;

	/**
	 * commentIds may be empty. They reach the adapter as the ids to highlight.
	 */
	public void setPili(Picture pili, String... commentIds) {
		this.pili = pili;
		this.extraIds = commentIds;
	}


	@Override
	protected void initViews(LayoutInflater inflater, View root) {
		super.initViews(inflater, root);

		// The header is row 0 of the SinglePiliAdapter. The list adapter is then replaced, so the
		// SinglePiliAdapter only feeds this header.
		headerView = adapter.getView(0, null, listView);
		listView.addHeaderView(headerView);
		listView.setAdapter(new CommentAdapter(getActivity(), pili));
		swipeRefresh.setRefreshing(false);
		listView.setOnItemClickListener(new DetailItemClickListener(this));

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pili_ripple;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// IDLE shows the more footer. Removing the scroll listener means onScrollStateChanged no
		// longer fires, so no next page is requested.
		setState(STATE_IDLE);
		listView.setOnScrollListener(null);
	}

	@Override
	protected BaseItemAdapter<Picture> createAdapter() {
		// The adapter reports like changes to this fragment's onStateChanged.
		SinglePiliAdapter loader = new SinglePiliAdapter(getActivity(), this, pili);
		loader.setStateListener(this);
		loader.setHighlightedIds(extraIds);
		return loader;
	}

	@Override
	public void refreshData() {
		// The base method asks the adapter to refresh, and then the spinner is hidden at once
		// instead of waiting for the load to end.
		super.refreshData();
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void refreshAfterComment() {
		// Passes the existing header as the view to bind again, so it shows the updated comments
		// without being re-added to the list.
		adapter.getView(0, headerView, listView);
		PilipiliContentManager contentManager = CoreManager.getInstance().getContentManager();
		// Stamps lastUpdated on the hot and latest lists and on this topic's list. A missing topic
		// loader is skipped.
		contentManager.hotestList.lastUpdated = new Date();
		contentManager.latestList.lastUpdated = new Date();
		TopicPiliListRequest topicTabLoader = contentManager
				.getTopicLoader(String.valueOf(pili.topicId));
		if (topicTabLoader != null) {
			topicTabLoader.lastUpdated = new Date();
		}
	}

	@Override
	public void onStateChanged() {
		// A like change redraws the header and stamps the lists in the same way as a new comment.
		refreshAfterComment();
	}

}
