package com.dorrorex.pilipili.ui.component.door;

import android.os.CountDownTimer;

/**
 * 验证码倒计时
 * 
 */
class CodeCountdownTimer extends CountDownTimer {

	final SignUpActivity activity;

	CodeCountdownTimer(SignUpActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The displayed seconds come from the activity's own counter, not from
		// millisUntilFinished, so the counter must be set before the timer starts.
		activity.countdownSeconds--;
		activity.sendButton.setText("重发(" + activity.countdownSeconds + "秒)");
	}

	@Override
	public void onFinish() {
		// When the timer runs out, the button is re-enabled with the same text the failure path in
		// SignUpSendCodeCallback uses.
		activity.sendButton.setEnabled(true);
		activity.sendButton.setText("重新获取");
	}
}
