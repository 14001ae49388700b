/*
 * Handles the server reply to a head-icon upload for EditProfileActivity. On success it reads the
 * new image URL from the reply's "data" object and stores it on the cached current user. It then
 * saves that user to prefs and asks the activity to redraw the profile. Any failure shows the same
 * upload-failed toast.
 */
package com.dorrorex.pilipili.ui.activity;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.UserProfile;

class EditProfileListener implements MessageListener {
    final EditProfileActivity activity;

    EditProfileListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(int eventGroup, int event, int token,
                          Object... params) {
        switch (event) {
            case ErrorCodes.RESULT:
                // params[0] must be a fastjson JSONObject, or the cast throws.
                JSONObject jsonObj = (JSONObject) params[0];
                // A reply with no "data" object, or no cached user, is treated as a failed upload:
                // the toast is shown and nothing is saved.
                if (jsonObj.getJSONObject("data") == null || CoreManager.getInstance().getPassportManager().currentUser == null) {
                    Toast.makeText(activity, R.string.msg_upload_headicon_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                JSONObject data = jsonObj.getJSONObject("data");
                UserProfile userProfile = CoreManager.getInstance().getPassportManager().currentUser;
                // Only headImageUrl changes, and it is set to null if "data" has no "head_icon"
                // key. The same object is then saved and redrawn, so prefs and screen stay in
                // step.
                userProfile.headImageUrl = data.getString("head_icon");
                CoreManager.getInstance().getPrefs().saveUser(userProfile);
                activity.refreshProfile();
                break;
            // ERROR uses the same toast as the missing-data case, so the user cannot tell the two
            // apart.
            case ErrorCodes.ERROR:
                Toast.makeText(activity, R.string.msg_upload_headicon_failed,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
