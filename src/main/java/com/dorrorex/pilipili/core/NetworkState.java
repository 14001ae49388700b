/*
 * Chooses which message string to show after a network problem: the slow-network text when an
 * active network reports itself available, and the no-network text otherwise.
 */
package com.dorrorex.pilipili.core;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorrorex.pilipili.R;

import java.util.Observable;

public class NetworkState extends Observable {

    public static int getNetworkStatusResId(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which also selects
        // the no-network text.
        if(connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable()){
            return R.string.msg_slow_network;
        }else {
            return R.string.msg_no_network;
        }
    }
}
