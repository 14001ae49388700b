/*
 * Handles the reply to a sign-up verification code request. On success it shows a toast and asks
 * SignUpActivity to start its resend countdown. On error it re-enables the send button and shows
 * either the server's message or a generic network notice.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.widget.Toast;

import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.ApiException;

/**
 * 注册时发送验证码的回调
 * 
 */
class SignUpSendCodeCallback implements MessageListener {

	final SignUpActivity activity;

	SignUpSendCodeCallback(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(int token, int what, int statusCode, Object... args) {
		switch (what) {
		case ErrorCodes.RESULT:
			Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
			activity.startCountdown();
			break;
		case ErrorCodes.ERROR:
			activity.sendButton.setEnabled(true);
			activity.sendButton.setText("重新获取");
			// Errors whose first argument is not an ApiException still reset the button but show
			// no toast.
			if (args[0] instanceof ApiException) {
				ApiException apiEx = (ApiException) args[0];
				if (apiEx.message != null && apiEx.message.length() > 0) {
					Toast.makeText(activity, apiEx.message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "网络有点不好，再试一试吧。", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

}
