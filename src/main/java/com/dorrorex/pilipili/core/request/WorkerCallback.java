/*
 * Handler callback for WorkerThread that drops each message once the thread is cancelled and
 * otherwise passes it to WorkerThread.dispatchMessage.
 */
package com.dorrorex.pilipili.core.request;

import android.os.Handler;
import android.os.Message;

import com.dorrorex.pilipili.core.Logger;

class WorkerCallback implements Handler.Callback {

	final WorkerThread thread;

	WorkerCallback(WorkerThread thread) {
		this.thread = thread;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (thread.isCancelled()) {
			Logger.logDebug("thread-handler", "HandlerThread is stopped, will not deliver message: " + msg.what);
			// Returning true marks the message handled, so the Handler's own handleMessage is not
			// called for it.
			return true;
		} else
			return thread.dispatchMessage(msg);
	}

}
