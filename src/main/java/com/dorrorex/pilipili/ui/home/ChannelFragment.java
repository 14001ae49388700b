/*
 * Shows a paged list of topics with an add button. Tapping a topic opens its list screen and logs
 * which topic was entered, while the add button logs the entry and opens the screen for adding a
 * channel. The layout, adapter and views come from the hooks that PagedListFragment calls.
 */
package com.dorrorex.pilipili.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.ui.activity.AddChannelActivity;
import com.dorrorex.pilipili.ui.activity.PiliListActivity;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.adapter.TopicAdapter;
import com.dorrorex.pilipili.ui.util.EventTracker;

public class ChannelFragment extends PagedListFragment<Topic> implements View.OnClickListener {

    @Override
    protected void initViews(LayoutInflater inflater, View fragmentView) {
        super.initViews(inflater, fragmentView);

        // super.initViews runs first so the base list setup is done before the add button, which
        // must exist in fragment_topic, is wired to this fragment.
        fragmentView.findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic;
    }

    @Override
    protected BaseItemAdapter<Topic> createAdapter() {
        return new TopicAdapter(getActivity(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter's item range are ignored, so a click that does not map to
        // a loaded topic opens nothing and logs nothing.
        if (position >= 0 && position < adapter.getCount()) {
            PiliListActivity.start(getActivity(), adapter.getItems().get(position));
            EventTracker.trackTopicPage(getActivity(), "从频道列表点击进入", adapter.getItems().get(position).title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add: {
                EventTracker.trackAddTopicEntry(getActivity());
                AddChannelActivity.start(getActivity());
                break;
            }
            default:
                break;
        }
    }

}
