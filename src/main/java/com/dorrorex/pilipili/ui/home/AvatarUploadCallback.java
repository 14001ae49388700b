/*
 * Reacts to the result of an avatar upload started by UserInfoFragment. On success it stores the
 * returned head icon URL on the current user and redraws that fragment; otherwise it shows a
 * failure toast.
 */
package com.dorrorex.pilipili.ui.home;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;

class AvatarUploadCallback implements MessageListener {
	final UserInfoFragment fragment;

	AvatarUploadCallback(UserInfoFragment userInfoFragment) {
		fragment = userInfoFragment;
	}

	@Override
	public void onMessage(int channelId, int code, int option, Object... args) {
		switch (code) {
		// upload failed
		case ErrorCodes.ERROR: {
			Toast.makeText(fragment.getActivity(), R.string.msg_upload_headicon_failed, Toast.LENGTH_SHORT)
					.show();
			break;
		}

		// upload finished, response carries the new head icon
		case ErrorCodes.RESULT: {
			// On RESULT the first argument must be the parsed JSON response. channelId and option
			// are ignored, and codes other than ERROR and RESULT do nothing.
			JSONObject response = (JSONObject) args[0];
			if (response.getJSONObject("data") != null
					&& CoreManager.getInstance().getPassportManager().currentUser != null) {
				JSONObject responseData = response.getJSONObject("data");
				// The URL is written before refreshUserInfo runs because the refresh reads it back
				// from currentUser.
				CoreManager.getInstance().getPassportManager().currentUser.headImageUrl = responseData
						.getString("head_icon");
				fragment.refreshUserInfo();
			} else {
				Toast.makeText(fragment.getActivity(), R.string.msg_upload_headicon_failed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

		default:
			break;
		}
	}
}
