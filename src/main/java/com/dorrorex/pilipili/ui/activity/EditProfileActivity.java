/*
 * Shows the current user's avatar and nickname and lets either be changed. The avatar option opens
 * PhotoCropperActivity and the name option opens ChangeUserNameActivity. A crop result arrives in
 * onActivityResult, and its path is uploaded through PassportManager.changeHeadIcon with an
 * EditProfileListener. The displayed profile is reread from PassportManager.currentUser on every
 * onResume, so it reflects whatever that object holds each time the screen returns to the front.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;
import com.dorrorex.pilipili.ui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView headIcon;
	private TextView nickName;

	public static void start(Context context) {
		context.startActivity(new Intent(context, EditProfileActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		this.initViews();
		this.bindListeners();
	}

	private void initViews() {
		headIcon = (CircleImageView) findViewById(R.id.personal_head_icon);
		nickName = (TextView) findViewById(R.id.personal_nick_name);
	}

	private void bindListeners() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.changeheadicon).setOnClickListener(this);
		findViewById(R.id.changename).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshProfile();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.changeheadicon:
			PhotoCropperActivity.start(this);
			break;
		case R.id.changename:
			ChangeUserNameActivity.start(this);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a PhotoCropperActivity.REQUEST_PICK result with result code 1 triggers an upload of
		// the path found in the data extra. Results from ChangeUserNameActivity are not handled
		// here; the new name shows up through refreshProfile on resume.
		if (requestCode == PhotoCropperActivity.REQUEST_PICK && resultCode == 1) {
			uploadHead(intent.getStringExtra("data"));
		}
	}

	public void uploadHead(String path) {
		CoreManager.getInstance().getPassportManager().changeHeadIcon(
				new EditProfileListener(this), path);
	}

	public void refreshProfile() {
		UserProfile up = CoreManager.getInstance().getPassportManager().currentUser;
		ImageLoader.getInstance().displayImage(up.headImageUrl, headIcon);
		nickName.setText(up.aliasName);
	}
}
