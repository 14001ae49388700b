/*
 * Entry screen with no layout. It sends the user on to another screen at once, then calls
 * com.umeng.a.f.d with itself.
 */
package com.dorrorex.pilipili.ui.activity;

import android.os.Bundle;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The next screen is started and this one finished before the call below runs.
        routeToNextScreen();
        initAnalytics();
    }

    private void initAnalytics() {
        com.umeng.a.f.d(this);
    }

    public void routeToNextScreen() {
        // The door screen is shown only when there is no cached user and guest entry is off. A
        // cached user or a guest entry goes straight to MainActivity.
        if (CoreManager.getInstance().getPassportManager().currentUser == null
                && !CoreManager.getInstance().getPrefs().isGuestEntry()) {
            DoorActivity.start(this);
            finish();
        } else {
            MainActivity.start(this);
            finish();
        }
    }
}
