/*
 * Receives push callbacks from the XG push client library. Registration, tag, notification click
 * and notification display results are only logged by name at error level, and their result codes
 * and result objects go unused. A text message is handed to the message store as a title and
 * content pair, under the conditions noted on its method.
 */
package com.dorrorex.pilipili.ui.receiver;

import android.content.Context;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.util.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XingePushReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        Logger.logError("onRegisterResult");
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        Logger.logError("onUnregisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        Logger.logError("onSetTagResult");
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        Logger.logError("onDeleteTagResult");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // A text message becomes a notification only when a user is signed in and the message
        // has a title. Otherwise it is dropped. The content is passed as it is, even if null.
        if (null != CoreManager.getInstance().getPassportManager().currentUser) {
            if (xgPushTextMessage.getTitle() != null) {
                CoreManager.getInstance().getMessageStore().handlePush(context,xgPushTextMessage.getTitle()
                        ,xgPushTextMessage.getContent());
            }
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Logger.logError("onNotifactionClickedResult");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Logger.logError("onNotifactionShowedResult");
    }
}
