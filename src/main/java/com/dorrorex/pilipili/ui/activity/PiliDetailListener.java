/*
 * Handles the reply to a picture-detail request for PiliDetailActivity. It merges the fetched
 * Picture into the activity's cached listItem and fills the "来自" topic label. It then passes the
 * item and comment ids to detailFragment and attaches that fragment to R.id.container. The
 * activity's listItem, detailFragment and view ids are shared state that both branches change.
 */
package com.dorrorex.pilipili.ui.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;

class PiliDetailListener implements MessageListener {
    final PiliDetailActivity activity;
    final String[] commentIds;

    PiliDetailListener(PiliDetailActivity activity, String[] commentIds) {
        this.activity = activity;
        this.commentIds = commentIds;
    }

    @Override
    public void onMessage(int eventGroup, int event, int token,
                          Object... params) {
        // only handle the result while this activity is on top of the stack
        if (PiliApplication.activityStack.size() > 0
                && PiliApplication.activityStack.peek() != activity) {
            // When activityStack is empty the check is skipped and the reply is still handled.
            return;
        }
        switch (event) {
            case ErrorCodes.RESULT:
                // params[0] must be the JSONObject for the picture.
                Picture pic = new Picture((JSONObject) params[0]);
                // The cached microposts are replaced only when the counts differ. For example, a
                // cached list of 3 and a fetched list of 5 gives the fetched 5, while 3 against 3
                // keeps the cached list even if its contents differ.
                if (activity.listItem != null
                        && pic.microposts.size() != activity.listItem.microposts.size()) {
                    activity.listItem.microposts = pic.microposts;
                }
                // A topic name is only filled in, never overwritten. A cached non-null topicName
                // wins over the fetched one.
                if (activity.listItem != null
                        && activity.listItem.topicName == null
                        && pic.topicName != null) {
                    activity.listItem.topicName = pic.topicName;
                }
                // With no cached item, the whole fetched Picture is used. From here on listItem is
                // non-null.
                if (activity.listItem == null) {
                    activity.listItem = pic;
                }
                // The label is made clickable only when there is a topic. The activity's own
                // onClick handles taps on it.
                if (activity.listItem.topicName != null) {
                    activity.findViewById(R.id.from)
                            .setOnClickListener(
                                    activity);
                    ((TextView) activity
                            .findViewById(R.id.from))
                            .setText("来自 "
                                    + activity.listItem.topicName);
                }
                // The fragment must get its data before it is added to the container.
                activity.detailFragment.setPili(activity.listItem, commentIds);
                // The fragment is added with no replace or tag, so a second RESULT for the same
                // activity would try to add it again. commitAllowingStateLoss lets the commit go
                // through even after the activity's state is saved.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, activity.detailFragment)
                        .commitAllowingStateLoss();
                break;
            case ErrorCodes.ERROR:
                // On failure the cached item is still shown, with no comment ids. If there was
                // no item, nothing is attached.
                if (activity.listItem != null) {
                    if (activity.listItem.topicName != null) {
                        activity.findViewById(R.id.from)
                                .setOnClickListener(
                                        activity);
                        ((TextView) activity
                                .findViewById(R.id.from))
                                .setText("来自 "
                                        + activity.listItem.topicName);
                    }
                    activity.detailFragment.setPili(activity.listItem, new String[0]);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, activity.detailFragment)
                            .commitAllowingStateLoss();
                }
                break;
        }
    }
}
