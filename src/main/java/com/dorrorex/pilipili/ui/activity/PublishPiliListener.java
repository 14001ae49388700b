/*
 * Handles the server reply to publishing a picture from PublishPiliActivity. Both outcomes log a
 * tracking event and close the shared LoadingDialog. Success turns the reply into a Picture and
 * hands it to the content manager, then finishes with RESULT_OK. Failure keeps the screen open
 * with a toast, so the user can retry.
 */
package com.dorrorex.pilipili.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

class PublishPiliListener implements MessageListener {
    final PublishPiliActivity activity;
    
    PublishPiliListener(PublishPiliActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onMessage(int eventGroup, int event, int token,
                          Object... params) {
        switch (event) {
            case ErrorCodes.RESULT: {
                // The tracking event is logged before any other step, so it is recorded even if
                // the reply below fails to parse.
                EventTracker.trackTakePicStatus(activity,
                        "发布Pili成功");
                // The dialog is dismissed first in both branches, so it never stays up once a
                // reply arrives.
                LoadingDialog.dismiss();
                // params[0] must be the JSONObject of the newly published picture.
                Picture pili = new Picture(
                        (JSONObject) params[0]);
                // The content manager gets the new picture under the activity's topicId before
                // finishing, so the caller's list can show it when it gets RESULT_OK.
                CoreManager.getInstance().getContentManager().prependPili(pili,
                        activity.topicId);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            // The activity stays open and its input is kept for another attempt. The toast reuses
            // the footer_error string.
            case ErrorCodes.ERROR:
                EventTracker.trackTakePicStatus(activity,
                        "发布Pili失败");
                LoadingDialog.dismiss();
                Toast.makeText(activity,
                        activity.getString(R.string.footer_error),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
