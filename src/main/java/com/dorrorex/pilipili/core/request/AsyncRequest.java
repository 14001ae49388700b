/*
 * Base for requests that run on the calling thread and broadcast progress through the
 * MessageDispatcher to every listener registered under requestId. doRequest sends REQUEST_START,
 * runs the subclass's execute, sends ERROR if a WrappedException escapes, then REQUEST_END unless
 * cancelled; data goes out through sendResult from inside execute. Cancelling is a one-way flag
 * set by both cancel and release, and a request cancelled before doRequest sends nothing.
 */
package com.dorrorex.pilipili.core.request;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.j.Lifecycle;
import com.dorrorex.pilipili.ui.util.Logger;

public abstract class AsyncRequest implements Lifecycle {

	protected boolean stopped = false;

	public boolean running = false;

	protected int requestId;

	protected int messageType;

	public AsyncRequest(int requestId, int messageType) {
		this.requestId = requestId;
		this.messageType = messageType;
	}

	/**
	 * 提交结果
	 * 
	 * @param messageId 消息ID
	 * @param result 返回状态
	 * @param data 返回数据
	 */
	protected final void sendResult(int messageId, int result, int arg2, Object... data) {
		// requestId picks the listener list, messageId becomes the listener's first argument and
		// result its second, so sendResult(messageType, RESULT, 3, x) arrives as
		// onMessage(messageType, RESULT, 3, x).
		CoreManager.getInstance().getMessageDispatcher().dispatch(requestId, messageId, result, arg2, data);
	}

	protected final void sendError(int messageId, int result, int arg2, Exception e) {
		// The exception travels as the only payload element, where ErrorTask reads it at index 0
		// and unwraps it.
		CoreManager.getInstance().getMessageDispatcher().dispatchError(requestId, messageId, result, arg2, e);
	}

	protected abstract void execute(Object... params) throws WrappedException;

	public final void doRequest(Object... params) {
		if (!stopped) {
			Logger.logVerbose("doRequest");
			sendResult(messageType, ErrorCodes.REQUEST_START, 0);
			// running stays true only while execute runs; the finally block clears it even when
			// execute throws.
			running = true;
			try {
				execute(params);
			} catch (WrappedException e) {
				e.printStackTrace();
				// Only WrappedException becomes an ERROR message; unchecked exceptions leave
				// doRequest after the finally block has run.
				sendError(messageType, ErrorCodes.ERROR, 0, e);
			} finally {
				running = false;
				// Checked again because cancel may be called while execute runs; a request
				// cancelled mid-flight gets no REQUEST_END.
				if (!stopped) {
					Logger.logVerbose("request end");
					sendResult(messageType, ErrorCodes.REQUEST_END, 0);
				}
			}
		}
	}

	@Override
	public void cancel() {
		stopped = true;
	}

	@Override
	public boolean isCancelled() {
		return stopped;
	}

	@Override
	public void release() {
		cancel();
	}

}
