/*
 * Handles the reply to a head icon upload. It closes the loading dialog first. On a result that
 * carries a data object, it stores the returned icon address on the current user and leaves the
 * screen. Any other outcome shows the upload-failed toast and keeps the screen open.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

/**
 * 上传头像回调
 * 
 */
class UploadHeadIconCallback implements MessageListener {

	final UserInfoActivity activity;

	UploadHeadIconCallback(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(int token, int what, int statusCode, Object... args) {
		// The dialog is dismissed before the switch, so it closes for every message, including
		// ones with an unhandled what value.
		LoadingDialog.dismiss();
		switch (what) {
		case ErrorCodes.RESULT:

			JSONObject result = (JSONObject) args[0];
			// The data object and a logged-in user must both be present. If either is missing, the
			// reply counts as a failed upload, even though the request itself succeeded.
			if (result.getJSONObject("data") != null && CoreManager.getInstance().getPassportManager().currentUser != null) {
				JSONObject data = result.getJSONObject("data");
				CoreManager.getInstance().getPassportManager().currentUser.headImageUrl = data.getString("head_icon");
				activity.onBackPressed();
			} else {
				Toast.makeText(activity, R.string.msg_upload_headicon_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case ErrorCodes.ERROR:
			Toast.makeText(activity, R.string.msg_upload_headicon_failed, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
