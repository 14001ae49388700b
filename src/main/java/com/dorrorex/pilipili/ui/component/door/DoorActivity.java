/*
 * Entry screen offering sign in, sign up or skip, each of which closes this screen. Opening it
 * sets the needShowLogin preference to false. Skip behaves differently when this is the only
 * activity on the stack: the user is marked as a guest entry and MainActivity is started.
 * Otherwise the screen just closes and reveals the one beneath. Either way the skip is sent to
 * event tracking with a type label.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.activity.BaseActivity;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class DoorActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DoorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door);
        findViewById(R.id.signin).setOnClickListener(this);
        findViewById(R.id.signup).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        CoreManager.getInstance().getPrefs().setNeedShowLogin(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin: {
                SignInActivity.start(this);
                finish();
            }
            break;
            case R.id.signup: {
                SignUpActivity.start(this);
                finish();
            }
            break;
            case R.id.skip: {
                Map<String, String> trackParams = new HashMap<String, String>();
                // A stack size of 1 means nothing lies beneath this screen, so finishing without
                // starting MainActivity would leave no screen open.
                if (PiliApplication.activityStack.size() == 1) {
                    CoreManager.getInstance().getPrefs().setGuestEntry(true);
                    MainActivity.start(this);
                    trackParams.put("type", "刚安装登陆注册界面");
                } else {
                    trackParams.put("type", "内部登陆");
                }
                EventTracker.trackSkipRegister(this, trackParams);
                finish();
            }
            break;
            default:
                break;
        }
    }
}
