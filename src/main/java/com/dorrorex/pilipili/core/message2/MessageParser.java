/*
 * Turns a push id and payload text into a PushMessage, then builds the Intent that opens it.
 */
package com.dorrorex.pilipili.core.message2;

import android.content.Context;
import android.content.Intent;

public interface MessageParser {

	PushMessage parse(Context context, String messageId, String payloadText);

	Intent buildIntent(Context context, PushMessage message);
}
