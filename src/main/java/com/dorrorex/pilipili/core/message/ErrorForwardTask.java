/*
 * Runnable posted by MessageDispatcher.postError that offers the unwrapped exception to the
 * dispatcher's error handler and, if unhandled, gives it to one listener as ERROR.
 */
package com.dorrorex.pilipili.core.message;

import com.dorrorex.pilipili.core.exception.WrappedException;

class ErrorForwardTask implements Runnable {

	final MessageDispatcher dispatcher;
	final MessageListener listener;
	final WrappedException error;
	
	ErrorForwardTask(MessageDispatcher dispatcher, MessageListener listener,
			WrappedException ex) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.error = ex;
	}

	@Override
	public void run() {
		// A null listener means nothing runs, not even the error handler.
		if (listener != null) {
			if (!dispatcher.errorHandler.handleException(error.getError())) {
				listener.onMessage(0, ErrorCodes.ERROR, 0, error.getError());
			}
		}
	}

}
