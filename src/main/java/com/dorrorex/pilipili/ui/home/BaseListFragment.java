/*
 * Base for list screens whose rows come from a BaseItemAdapter: it inflates the subclass layout,
 * wires the swipe-refresh widget and tracks a LOADING, EMPTY, IDLE or ERROR state. setState hands
 * each known state to an abstract hook so the subclass can show it, then stores it. The adapter
 * reports back through onLoadFinished, onLoadEnded and onLoadFailed, which pick the next state
 * from the item count and from whether the first load is still pending. A subclass must assign
 * adapter before this class's onCreate runs, because onCreate, onResume and onDestroy all use it.
 */
package com.dorrorex.pilipili.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.TrackedFragment;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.NetworkState;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.widget.SwipeRefreshLayout;

public abstract class BaseListFragment<T> extends TrackedFragment implements AdapterView.OnItemClickListener, BaseItemAdapter.AdapterListener,
        SwipeRefreshLayout.OnRefreshListener {
	public static final int PAGE_SIZE = 30;

	protected CoreManager app;

	protected SwipeRefreshLayout swipeRefresh;
	protected BaseItemAdapter<T> adapter;

	protected View rootView;

	/**
	 * Starts at -1, which matches no constant, until the first setState call.
	 */
	protected int state = -1;
	public static final int STATE_LOADING = 0;
	public static final int STATE_EMPTY = 1;
	public static final int STATE_IDLE = 2;
	public static final int STATE_ERROR = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = CoreManager.getInstance();
		rootView = inflater.inflate(getLayoutId(), container, false);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(R.color.swipe_refresh_progress_1, R.color.swipe_refresh_progress_2,
				R.color.swipe_refresh_progress_3, R.color.swipe_refresh_progress_4);
		// Runs after swipeRefresh is assigned, so state hooks that subclasses call from initViews
		// can use the spinner.
		initViews(inflater, rootView);
		return rootView;

	}

	/**
	 * A value other than the four constants runs no hook but is still stored in state.
	 */
	public void setState(int state) {
		switch (state) {
		case STATE_LOADING:
			onStateLoading(state);
			break;
		case STATE_EMPTY:
			onStateEmpty(state);
			break;
		case STATE_IDLE:
			onStateIdle(state);
			break;
		case STATE_ERROR:
			onStateError(state);
			break;
		}
		this.state = state;
	}

	protected abstract void onStateIdle(int oldState);

	protected abstract void onStateEmpty(int oldState);

	protected abstract void onStateLoading(int oldState);

	protected abstract void onStateError(int oldState);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// adapter must already be non-null here; PagedListFragment creates it just before calling
		// this method.
		adapter.registerListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.refreshIfChanged();
		// If a load is still running, the spinner is shown. The first load (LOADING) may not have
		// started running yet; it keeps its state and spinner until its end or failure arrives.
		if (adapter.loader.running) {
			swipeRefresh.setRefreshing(true);
		} else if (state != STATE_LOADING) {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the listener registered in onCreate, so the adapter stops reporting to a
		// destroyed fragment.
		adapter.unregisterListener();
		super.onDestroy();
	}

	protected abstract void initViews(LayoutInflater inflater, View root);

	protected abstract int getLayoutId();

	@Override
	public void onLoadFinished() {
		// Picks EMPTY or IDLE from the item count on every call, whatever the current state is.
		if (adapter.getCount() == 0) {
			setState(STATE_EMPTY);
		} else {
			setState(STATE_IDLE);
		}
	}

	@Override
	public void onLoadFailed(Exception e) {
		swipeRefresh.setRefreshing(false);
		// A failure during the first load shows the error state. A later failure, from a refresh
		// or a next page, returns to IDLE. In both cases a toast shows the text for the current
		// network status.
		if (state == STATE_LOADING) {
			setState(STATE_ERROR);
		} else {
			setState(STATE_IDLE);
		}

		Toast.makeText(getActivity(), NetworkState.getNetworkStatusResId(getActivity()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadEnded() {
		swipeRefresh.setRefreshing(false);
		// Only the first load (LOADING) changes state here, to IDLE or EMPTY by item count. In any
		// other state only the spinner stops.
		if (state == STATE_LOADING) {
			if (adapter.getCount() > 0) {
				setState(STATE_IDLE);
			} else {
				setState(STATE_EMPTY);
			}
		}
	}
}
