/*
 * Handles the reply to a verification code request from ForgetActivity, dismissing the loading
 * dialog for every code. Success shows a toast and starts the activity's resend countdown. An
 * error re-enables the send button with retry text so the user can ask again. Other codes change
 * nothing beyond the dialog.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.widget.Toast;

import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

class SendCodeCallback  implements MessageListener {

        final ForgetActivity activity;

        SendCodeCallback(ForgetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessage(int category, int code, int retryCount, Object... args) {
            LoadingDialog.dismiss();
            switch (code) {

                case ErrorCodes.RESULT:
                    Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                    activity.startCountdown();
                    break;
                case ErrorCodes.ERROR:
                    activity.sendButton.setEnabled(true);
                    activity.sendButton.setText("重新获取");
                    Toast.makeText(activity, "亲，网络不给力啊", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }
