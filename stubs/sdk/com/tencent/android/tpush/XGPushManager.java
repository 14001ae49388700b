/*
 * Stand-in for the push SDK's manager: registers and unregisters the device with the push
 * service. There is no push service here, so the registration is a flag, and each call answers
 * with the result broadcast the service would send (see XGPushBaseReceiver), addressed to the
 * calling app's package.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {
    private static volatile boolean registered;

    public static void registerPush(Context context) {
        registered = true;
        sendResult(context, "register");
    }

    public static void unregisterPush(Context context) {
        registered = false;
        sendResult(context, "unregister");
    }

    /** Whether the last call was registerPush. */
    public static boolean isRegistered() {
        return registered;
    }

    private static void sendResult(Context context, String type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
