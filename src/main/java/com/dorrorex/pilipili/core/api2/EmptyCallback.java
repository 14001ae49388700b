/*
 * Ignores every message it receives, so it serves where a request needs a listener but its result
 * is not wanted.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.core.message.MessageListener;

class EmptyCallback implements MessageListener{
    final  PassportManager owner;
    EmptyCallback(PassportManager owner){
        this.owner=owner;
    }

    @Override
    public void onMessage(int msgId, int resultCode, int errorCode, Object... extras) {

    }
}
