/*
 * Receives the reply to an update check started from AppPrefs and acts on it with the given
 * Context. A RESULT reply opens UpdateActivity when the update info's status is 0. An ERROR reply
 * shows the stored toast only for an ApiException with code 1 and a nonzero message resource.
 * Every other what value is ignored.
 */
package com.dorrorex.pilipili.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.model.UpdateInfo;
import com.dorrorex.pilipili.ui.activity.UpdateActivity;

class UpdateEventHandler implements MessageListener {

    final AppPrefs prefs;
    final Context context;
    final int messageResId;

    UpdateEventHandler(AppPrefs prefs, Context context, int messageResId) {
        this.prefs = prefs;
        this.context = context;
        this.messageResId = messageResId;
    }

    @Override
    public void onMessage(int action, int what, int object, Object... args) {
        switch (what) {
            case ErrorCodes.RESULT:
                // Expects args[0] to be the JSON reply object; the whole UpdateInfo is passed to
                // UpdateActivity under the appinfo extra.
                UpdateInfo info = new UpdateInfo((JSONObject) args[0]);

                if (info.status == 0) {
                    Intent intent = new Intent(context, UpdateActivity.class);
                    intent.putExtra("appinfo", info);
                    context.startActivity(intent);
                }

                break;
            case ErrorCodes.ERROR:
                if (args[0] instanceof ApiException) {
                    ApiException e = (ApiException) args[0];
                    // A messageResId of 0, as sent by checkUpdate, keeps this path silent.
                    if (e.code == 1 &&
                            messageResId != 0)
                        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
