/*
 * Callback that receives dispatched status codes and payloads.
 */
package com.dorrorex.pilipili.core.message;

public interface MessageListener {

	void onMessage(int messageId, int result, int arg2, Object... message);

}
