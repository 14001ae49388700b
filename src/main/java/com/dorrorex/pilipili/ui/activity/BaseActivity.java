/*
 * Base class for the app's activities. Each instance is pushed onto PiliApplication when it is
 * created and removed when it is destroyed. It also calls com.umeng.a.f with itself on every
 * resume and pause.
 */
package com.dorrorex.pilipili.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import com.dorrorex.pilipili.PiliApplication;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PiliApplication.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity is removed before super.onDestroy runs, so PiliApplication no longer holds
        // it once teardown goes on.
        PiliApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.f.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.f.a(this);
    }
}
