/*
 * Handles the server reply to a rename request for ChangeUserNameActivity. On RESULT it writes the
 * requested name into the cached current user, persists that user, and closes the screen with
 * RESULT_OK. On ERROR it only shows a toast and leaves the screen open so the user can try another
 * name.
 */
package com.dorrorex.pilipili.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;

class ChangeUserNameListener implements MessageListener {
    final ChangeUserNameActivity activity;
    final String newName;

    ChangeUserNameListener(ChangeUserNameActivity activity, String newName) {
        this.activity = activity;
        this.newName = newName;
    }

    @Override
    public void onMessage(int eventGroup, int event, int token,
            Object... params) {
        switch (event) {
        case ErrorCodes.RESULT:
            // The local profile and prefs are updated only when a user is cached. Even with no
            // cached user, the success toast is still shown and the activity still finishes with
            // RESULT_OK.
            if (CoreManager.getInstance().getPassportManager().currentUser != null) {
                CoreManager.getInstance().getPassportManager().currentUser.aliasName = newName;
                CoreManager.getInstance().getPrefs().saveUser(CoreManager.getInstance().getPassportManager().currentUser);
            }
            Toast.makeText(activity, "修改成功~",
                    Toast.LENGTH_SHORT)
                    .show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            break;
        // Any event other than RESULT or ERROR falls through the switch and is ignored.
        case ErrorCodes.ERROR:
            Toast.makeText(
                    activity,
                    "亲，这名字被人取了~",
                    Toast.LENGTH_SHORT)
                    .show();
            break;
        }
    }
}
