/*
 * Runnable posted by dispatchError for each listener of a request id; it unwraps the exception and
 * lets the dispatcher's ExceptionHandler claim it first.
 */
package com.dorrorex.pilipili.core.message;

import com.dorrorex.pilipili.core.exception.WrappedException;

class ErrorTask implements Runnable {

	final MessageDispatcher dispatcher;
	final Object[] args;
	final MessageListener listener;
	final int what;
	final int arg1;
	final int arg2;

	ErrorTask(MessageDispatcher dispatcher, Object[] args, MessageListener listener, int what, int arg1, int arg2) {
		this.dispatcher = dispatcher;
		this.args = args;
		this.listener = listener;
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public void run() {
		Exception error;
		// args[0] is the exception passed by dispatchError; a WrappedException is unwrapped, and
		// anything else is cast to Exception directly.
		if (args[0] instanceof WrappedException) {
			error = ((WrappedException) args[0]).getError();
		} else {
			error = (Exception) args[0];
		}
		// When the handler returns true, for example for NeedLoginException, the listener is not
		// called at all.
		if (!dispatcher.errorHandler.handleException(error)) {
			listener.onMessage(what, arg1, arg2, error);
		}
	}

}
