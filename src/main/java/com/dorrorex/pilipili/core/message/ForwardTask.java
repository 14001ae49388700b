/*
 * Runnable posted by postToListener that calls one listener with a status code and payload.
 */
package com.dorrorex.pilipili.core.message;

class ForwardTask implements Runnable {

	final MessageDispatcher dispatcher;
	final MessageListener listener;
	final int what;
	final int arg1;
	final Object[] args;
	
	ForwardTask(MessageDispatcher dispatcher, MessageListener listener, int what, int arg1, Object[] args) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.what = what;
		this.arg1 = arg1;
		this.args = args;
	}

	@Override
	public void run() {
		if (listener != null) {
			// messageId is 0 here; the status code goes second, for example onMessage(0, RESULT,
			// 0, data).
			listener.onMessage(0, what, arg1, args);
		}
	}

}
