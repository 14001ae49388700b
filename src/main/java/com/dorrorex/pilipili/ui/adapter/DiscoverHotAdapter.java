/*
 * Feeds the discover page's hot list. refresh and loadMore ask the content manager to fetch, and
 * only messages tagged HOTEST_LIST reach the base handling, so messages for other lists on the
 * same module id are ignored. A row click opens the detail screen with -1 and the row position.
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
 * Discover page "hot" list, backed by the content manager's hotestList.
 */
public class DiscoverHotAdapter extends PiliItemAdapter {
    private static final String pageName = "discover_page";

    public DiscoverHotAdapter(Activity activity, AdapterListener listener) {
        this.initialize(activity, listener);
    }

    public void refresh() {
        this.app.getContentManager().refreshHotest();
        // The tracking event is sent when the request is issued, before any result arrives.
        EventTracker.trackDiscoverPage(this.context, "刷新最热");
    }

    public void loadMore() {
        this.app.getContentManager().loadMoreHotest();
    }

    protected ListRequest<Picture> createLoader() {
        return this.app.getContentManager().hotestList;
    }

    public void onMessage(int what, int resultCode, int arg2, Object... obj) {
        if (what == ErrorCodes.HOTEST_LIST) {
            super.onMessage(what, resultCode, arg2, obj);
        }
    }

    public void onItemClick(View item) {
        Object[] tag = (Object[]) item.getTag();
        // The tag is the {id, topicId, position} array set by bindHolder; index 1 is not read
        // here.
        PiliDetailActivity.startAt(this.context, (String) tag[0], -1, ((Integer) tag[2]).intValue());
    }
}
