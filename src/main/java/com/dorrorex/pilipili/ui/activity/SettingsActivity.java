/*
 * Main settings screen. Each row opens another screen or acts at once: update check, feedback,
 * push settings, or logout. The version label is filled with a fixed string rather than one read
 * from the package. Navigation goes through the target activities' static start methods.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.feedback.FeedbackActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;

public class SettingsActivity extends BaseActivity implements OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_settings);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.check).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.push).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        ((TextView) findViewById(R.id.version)).setText("0.5.0 (1038)");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.check:            
            // The prefs object runs the check with this activity as context. msg_no_update is
            // passed as the message to show when no update is found.
            CoreManager.getInstance().getPrefs()
                    .checkUpdateWithMessage(this, R.string.msg_no_update);
            break;
        case R.id.feedback:
            // This screen stays open under the pushed FeedbackActivity, and the same holds for
            // PushSettingsActivity below.
            FeedbackActivity.start(this);
            break;
        case R.id.push:
            // The entry is tracked before the push settings screen opens.
            EventTracker.trackPushEntry(this);
            PushSettingsActivity.start(this);
            break;
        // The screen is finished before logging out. A logged-in session uses PassportManager's
        // logout(0), while an offline or guest session only clears local state through
        // logoutLocal.
        case R.id.logout:
            finish();
            // The loggedIn flag, not currentUser, picks which of the two logout paths runs.
            if (CoreManager.getInstance().getPassportManager().loggedIn) {
                CoreManager.getInstance().getPassportManager().logout(0);
            } else {
                CoreManager.getInstance().getPassportManager()
                        .logoutLocal(this);
            }
            break;
        }
    }

}
