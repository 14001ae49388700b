/*
 * Stand-in for the push SDK's base receiver. The stand-in push service (XGPushManager, or a test
 * playing the push server) sends one broadcast with the action ACTION; its String extra "type"
 * names the callback:
 *   "text"       onTextMessage, with the String extras "title" and "content"
 *   "register"   onRegisterResult, "unregister" onUnregisterResult
 *   "settag"     onSetTagResult, "deletetag" onDeleteTagResult, with the String extra "tag"
 *   "clicked"    onNotifactionClickedResult, "showed" onNotifactionShowedResult
 * The result callbacks get the int extra "errorCode" (0, success, when absent).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.android.tpush.action.STUB_PUSH";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        if ("text".equals(type)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT)));
        } else if ("register".equals(type)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult());
        } else if ("unregister".equals(type)) {
            onUnregisterResult(context, errorCode);
        } else if ("settag".equals(type)) {
            onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
        } else if ("deletetag".equals(type)) {
            onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
        } else if ("clicked".equals(type)) {
            onNotifactionClickedResult(context, new XGPushClickedResult());
        } else if ("showed".equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult());
        } else {
            Log.w("Push", "unknown push type " + type);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
