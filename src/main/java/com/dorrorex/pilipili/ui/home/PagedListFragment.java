package com.dorrorex.pilipili.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.util.DateUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;

/**
 * Shows adapter items in a ListView with exactly one footer view that is swapped per state.
 */
public abstract class PagedListFragment<T> extends BaseListFragment<T> implements AbsListView.OnScrollListener {
	protected ListView listView;
	protected View moreFooter;
	protected View emptyFooter;
	protected View loadingFooter;
	protected View errorFooter;
	protected View footer = null;

	@Override
	protected void initViews(LayoutInflater inflater, View root) {
		listView = (ListView) root.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		// Footers are inflated without a parent so setFooter can attach them later.
		emptyFooter = inflater.inflate(getEmptyFooterLayout(), null, false);
		loadingFooter = inflater.inflate(getLoadingFooterLayout(), null, false);
		errorFooter = inflater.inflate(getErrorFooterLayout(), null, false);
		moreFooter = inflater.inflate(getMoreFooterLayout(), null, false);
		// STATE_IDLE attaches the more footer before setAdapter below, which older
		// ListView versions require.
		setState(STATE_IDLE);
		listView.setAdapter(adapter);
		// Image loading pauses during scroll and fling. Scroll events are still forwarded to this
		// fragment.
		listView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoader(), true, true, this));
		// If already loaded, only an empty item list changes the state (to EMPTY). If not loaded,
		// the first load starts in LOADING, with the spinner and the loading footer showing.
		if (adapter.loader.hasCache) {
			if (adapter.loader.items.size() == 0) {
				setState(STATE_EMPTY);
			}
		} else {
			setState(STATE_LOADING);
			adapter.refresh();
		}
		// Data older than 30 seconds triggers another load. This can run right after the load
		// started above.
		if (DateUtil.secondsBetween(adapter.loader.lastUpdated, new Date()) > 30) {
			adapter.refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter must exist before super.onCreate, which registers its listener.
		adapter = createAdapter();
		super.onCreate(savedInstanceState);
	}

	protected abstract BaseItemAdapter<T> createAdapter();

	protected int getEmptyFooterLayout() {
		return R.layout.footer_empty;
	}

	protected int getErrorFooterLayout() {
		return R.layout.footer_error;
	}

	protected int getLoadingFooterLayout() {
		return R.layout.footer_loading;
	}

	protected int getMoreFooterLayout() {
		return R.layout.footer_more2;
	}

	/**
	 * At most one footer is attached. Passing null only removes the current one. Footers are added
	 * as not selectable.
	 */
	public void setFooter(View newFooter) {
		if (footer != null) {
			listView.removeFooterView(footer);
			footer = null;
		}
		if (newFooter != null) {
			listView.addFooterView(newFooter, null, false);
			footer = newFooter;
		}
	}

	@Override
	protected void onStateIdle(int oldState) {
		setFooter(moreFooter);
	}

	@Override
	protected void onStateEmpty(int oldState) {
		setFooter(emptyFooter);
	}

	@Override
	protected void onStateLoading(int oldState) {
		swipeRefresh.setRefreshing(true);
		setFooter(loadingFooter);
	}

	@Override
	protected void onStateError(int oldState) {
		setFooter(errorFooter);
	}


	/**
	 * Calls adapter.loadMore(). refreshData() below is the method that calls adapter.refresh().
	 */
	protected void loadMore() {
		adapter.loadMore();
	}


	@Override
	public void refreshData() {
		adapter.refresh();
	}



	protected void startLoadMore() {
		// The bottom-progress flag is set first. onScrollStateChanged checks it so that no second
		// load starts.
		swipeRefresh.setBottomProgress(true);
		swipeRefresh.setRefreshing(true);
		loadMore();
	}

	@Override
	public void onLoadEnded() {
		super.onLoadEnded();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last visible position within 5 of the count, which
		// includes footers. Example: count 35 fires at position 30 or later. It also requires an
		// idle state and an adapter with more pages.
		if (listView.getVisibility() == View.VISIBLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 5 && adapter.hasMore() && state == STATE_IDLE
				&& !swipeRefresh.isBottomProgress()) {
			startLoadMore();
		}
	}
}
