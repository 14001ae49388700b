/*
 * Feeds the timeline list. refresh and loadMore ask the content manager to fetch user pilis, and
 * only messages tagged USER_PILI_LIST reach the base handling. A row click opens the detail screen
 * with -3 and the row position; unlike the discover adapters, refresh sends no tracking event.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.core.message.ErrorCodes;

/**
 * Timeline list, backed by the content manager's userPiliList.
 */
public class TimelineAdapter extends PiliItemAdapter {
    public TimelineAdapter(Activity activity, AdapterListener listener) {
        this.initialize(activity, listener);
    }

    public void refresh() {
        this.app.getContentManager().refreshUserPilis();
    }

    public void loadMore() {
        this.app.getContentManager().loadMoreUserPilis();
    }

    protected ListRequest<Picture> createLoader() {
        return this.app.getContentManager().userPiliList;
    }

    public void onMessage(int what, int resultCode, int arg2, Object... obj) {
        if (what == ErrorCodes.USER_PILI_LIST) {
            super.onMessage(what, resultCode, arg2, obj);
        }

    }

    public void onItemClick(View item) {
        Object[] tag = (Object[]) item.getTag();
        // tag[2] is the row position set by bindHolder; tag[1] is not read here.
        PiliDetailActivity.startAt(this.context, (String) tag[0], -3, ((Integer) tag[2]).intValue());
    }
}
