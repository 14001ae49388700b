/*
 * Click listener for the intro screen. It records in prefs that the first-run intro has been
 * shown, then finishes IntroActivity.
 */
package com.dorrorex.pilipili.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorrorex.pilipili.core.CoreManager;

class IntroClickListener implements OnClickListener {
    final IntroActivity activity;
    
    IntroClickListener(IntroActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // The flag is saved before finish so that a later launch sees the intro as done.
        CoreManager.getInstance().getPrefs().markFirstRunShowIntroDone();
        activity.finish();
    }
}
