/*
 * TimerTask that opens the soft keyboard on PublishPiliActivity's editText. It is meant to be
 * scheduled on a Timer after the view exists, since run reads the activity's field directly.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.dorrorex.pilipili.ui.util.Logger;

import java.util.TimerTask;

class KeyboardShowTask extends TimerTask {
    final PublishPiliActivity activity;
    
    KeyboardShowTask(PublishPiliActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.logDebug("showKeyboard");
        // The InputMethodManager is taken from the edit text's own context. Flag 0 asks for the
        // keyboard with no extra show options.
        InputMethodManager imm = (InputMethodManager) activity.editText
                .getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.editText, 0);
    }
}
