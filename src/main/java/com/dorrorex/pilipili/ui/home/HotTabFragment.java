/*
 * Hot-list tab: a TabFragment whose item adapter is a DiscoverHotAdapter built from the hosting
 * activity and this fragment.
 */
package com.dorrorex.pilipili.ui.home;

import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.adapter.DiscoverHotAdapter;

public class HotTabFragment extends TabFragment {
	@Override
	protected BaseItemAdapter<Picture> createAdapter() {
		return new DiscoverHotAdapter(getActivity(), this);
	}

}
