/*
 * Shows the current user's own timeline as a TabFragment, with a header row that holds the profile
 * counts, the avatar and an edit button. The settings button lives in the root layout. Profile
 * fields are read again from the passport manager on every resume. The edit button opens
 * EditProfileActivity and the settings button opens SettingsActivity.
 */
package com.dorrorex.pilipili.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.ui.activity.EditProfileActivity;
import com.dorrorex.pilipili.ui.activity.SettingsActivity;
import com.dorrorex.pilipili.ui.adapter.BaseItemAdapter;
import com.dorrorex.pilipili.ui.adapter.TimelineAdapter;
import com.dorrorex.pilipili.ui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonalFragment extends TabFragment implements View.OnClickListener {
	private View headerView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_personal;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View root) {
		// super.initViews creates listView, so the header can only be added after it runs.
		super.initViews(inflater, root);
		headerView = inflater.inflate(R.layout.view_personal_header, null, false);
		listView.addHeaderView(headerView);
		// Marks the one header row, so the comment code subtracts 1 from list positions to find
		// the adapter item.
		headerCount = 1;
		rootView.findViewById(R.id.settings).setOnClickListener(this);
		headerView.findViewById(R.id.edit).setOnClickListener(this);
	}

	@Override
	protected BaseItemAdapter<Picture> createAdapter() {
		return new TimelineAdapter(getActivity(), this);
	}

	public void updateUserInfo() {
		UserProfile userProfile = CoreManager.getInstance().getPassportManager().currentUser;
		// With no current user nothing is updated and the views keep their last values.
		if (userProfile != null) {
			TextView titleView = (TextView) rootView.findViewById(R.id.title_text);
			titleView.setText(userProfile.aliasName);

			TextView piliCountView = (TextView) headerView.findViewById(R.id.pili_cnts);
			piliCountView.setText(String.valueOf(userProfile.piliCount));
			TextView topicCountView = (TextView) headerView.findViewById(R.id.topic_cnts);
			topicCountView.setText(String.valueOf(userProfile.topicCount));

			CircleImageView headIconView = (CircleImageView) headerView.findViewById(R.id.userinfo_icon);
			ImageLoader.getInstance().displayImage(userProfile.headImageUrl, headIconView);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the base onResume, so the list refresh check happens before the profile is
		// redrawn.
		updateUserInfo();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit:
			EditProfileActivity.start(getActivity());
			break;
		case R.id.settings:
			SettingsActivity.start(getActivity());
			break;
		}
	}
}
