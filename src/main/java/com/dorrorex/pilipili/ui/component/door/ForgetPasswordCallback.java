/*
 * Handles the reply to a password change from ForgetActivity. RESULT shows a success toast and
 * goes back through the activity's onBackPressed. ERROR shows a network toast and leaves the
 * screen open. Other codes are ignored.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.widget.Toast;

import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;

class ForgetPasswordCallback  implements MessageListener {

    final ForgetActivity activity;

    ForgetPasswordCallback(ForgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(int category, int code, int retryCount, Object... rest) {
        switch (code) {

            case ErrorCodes.RESULT:
                Toast.makeText(activity, "密码修改成功了~赶快登录吧", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
                break;
            case ErrorCodes.ERROR:
                Toast.makeText(activity, "网络不太好，再试试吧~", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }
}
