/*
 * Runnable posted by MessageDispatcher.dispatch for each registered listener of a request id.
 */
package com.dorrorex.pilipili.core.message;

class MessageTask implements Runnable {

	final MessageDispatcher dispatcher;
	final int what;
	final MessageListener listener;
	final int arg1;
	final int arg2;
	final Object[] args;

	MessageTask(MessageDispatcher dispatcher, MessageListener listener, int what, int arg1, int arg2, Object[] args) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.args = args;
	}

	@Override
	public void run() {
		// For AsyncRequest traffic this becomes onMessage(messageType, status, arg2, data), run on
		// the looper of the dispatcher's Handler.
		listener.onMessage(what, arg1, arg2, args);
	}

}
