/*
 * Handles the reply to a sign-in request from SignInActivity, dismissing the loading dialog for
 * every code. On success the screen closes. MainActivity is started only when this was the sole
 * activity; otherwise the screen beneath is revealed. On error, the server's text is shown when
 * args[0] is an ApiException with a non-empty message; otherwise a generic network toast appears.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.widget.Toast;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

class SignInCallback implements MessageListener {

    final SignInActivity activity;

    SignInCallback(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(int category, int code, int retryCount, Object... args) {
        LoadingDialog.dismiss();
        switch (code) {
            case ErrorCodes.RESULT:
                if(PiliApplication.activityStack.size()==1){
                    MainActivity.start(activity);
                }
                activity.finish();
                break;
            case ErrorCodes.ERROR:
                // For ERROR, args must hold at least one element, because args[0] is read before
                // any type check.
                if (args[0] instanceof ApiException) {
                    ApiException e = (ApiException) args[0];
                    if (e.message != null && e.message.length() > 0) {
                        Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "网络有点不好，再试一试吧。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "网络有点不好，再试一试吧。", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

}
