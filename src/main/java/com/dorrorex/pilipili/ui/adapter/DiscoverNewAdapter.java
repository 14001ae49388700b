/*
 * Feeds the discover page's new list. refresh and loadMore ask the content manager to fetch, and
 * only messages tagged LATEST_LIST reach the base handling, so messages for other lists on the
 * same module id are ignored. A row click opens the detail screen with -2 and the row position.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.core.message.ErrorCodes;

/**
 * Discover page "new" list, backed by the content manager's latestList.
 */
public class DiscoverNewAdapter extends PiliItemAdapter {
    private static final String pageName = "discover_page";

    public DiscoverNewAdapter(Activity activity, AdapterListener listener) {
        this.initialize(activity, listener);
    }

    public void refresh() {
        this.app.getContentManager().refreshLatest();
        // The tracking event is sent when the request is issued, before any result arrives.
        EventTracker.trackDiscoverPage(this.context, "刷新最新");
    }

    public void loadMore() {
        this.app.getContentManager().loadMoreLatest();
    }

    protected ListRequest<Picture> createLoader() {
        return this.app.getContentManager().latestList;
    }

    public void onMessage(int what, int resultCode, int arg2, Object... obj) {
        if (what == ErrorCodes.LATEST_LIST) {
            super.onMessage(what, resultCode, arg2, obj);
        }
    }

    public void onItemClick(View item) {
        Object[] tag = ((Object[]) item.getTag());
        // The tag is the {id, topicId, position} array set by bindHolder; index 1 is not read
        // here.
        PiliDetailActivity.startAt(this.context, (String) tag[0], -2, ((Integer) tag[2]).intValue());
    }
}
