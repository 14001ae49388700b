/*
 * Receives a broadcast and only writes a fixed log line at error level; it starts no component.
 */
package com.dorrorex.pilipili.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrorex.pilipili.ui.util.Logger;

public class BootBoardcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logError("start pilipili");
    }
}
