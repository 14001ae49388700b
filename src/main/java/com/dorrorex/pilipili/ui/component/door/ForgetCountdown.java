/*
 * Resend countdown for ForgetActivity. Each tick lowers the activity's countdownSeconds by one and
 * writes it into the send button. When the timer ends, the button is enabled again with retry
 * text. The displayed seconds come from that counter, not from millisUntilFinished.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.os.CountDownTimer;

class ForgetCountdown extends CountDownTimer {

        final ForgetActivity activity;

        ForgetCountdown(ForgetActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            activity.countdownSeconds--;
            activity.sendButton.setText("重发(" + activity.countdownSeconds + "秒)");
        }

        @Override
        public void onFinish() {
            activity.sendButton.setEnabled(true);
            activity.sendButton.setText("重新获取");
        }
    }
