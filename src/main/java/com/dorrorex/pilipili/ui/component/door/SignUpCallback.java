/*
 * Handles the register reply for SignUpActivity, dismissing the loading dialog for every code. On
 * success the event is tracked. Existing users then close the screen, with MainActivity started if
 * it was the only activity. New users go to UserInfoActivity with the alias name from the returned
 * profile. Errors show the server message when there is one, otherwise a generic toast, and report
 * a reason to event tracking.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

class SignUpCallback implements MessageListener {

    final SignUpActivity activity;

    SignUpCallback(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(int category, int code, int retryCount, Object... args) {
        LoadingDialog.dismiss();
        switch (code) {

            case ErrorCodes.RESULT:
                EventTracker.trackRegisterSuccess(activity);
                if (activity.isOldUser) {
                    if(PiliApplication.activityStack.size()==1){
                        MainActivity.start(activity);
                    }
                    activity.finish();
                } else {

                    // For a new user, args[0] must be a fastjson JSONObject holding a "data"
                    // object. UserProfile is built from it to pass aliasName on.
                    JSONObject obj = (JSONObject) args[0];
                    UserProfile profile = new UserProfile(obj.getJSONObject("data"));
                    UserInfoActivity.start(activity, profile.aliasName);
                    activity.finish();
                }

                break;
            case ErrorCodes.ERROR:

                // msg is the reason that gets tracked. It is the server message if present,
                // otherwise the exception's own message, and stays this default for errors that
                // are not an ApiException.
                String msg = "网络不好";
                if (args[0] instanceof ApiException) {
                    ApiException e = (ApiException) args[0];
                    if (e.message != null && e.message.length() > 0) {
                        Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show();
                        msg = e.message;
                    } else {
                        msg = e.getMessage();
                        Toast.makeText(activity, "网络有点不好，再试一试吧。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "网络有点不好，再试一试吧。", Toast.LENGTH_SHORT).show();
                }
                EventTracker.trackRegisterFail(activity,msg);
                break;
            default:
                break;
        }

    }

}
