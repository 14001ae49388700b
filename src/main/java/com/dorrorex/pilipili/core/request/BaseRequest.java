/*
 * Base for requests that report to one given MessageListener instead of a request id, running
 * execute on the calling thread. doRequest posts REQUEST_START, runs execute, turns a thrown
 * WrappedException into an error through postError, and posts REQUEST_END unless cancelled;
 * subclasses send data with deliverResult. Every message here reaches the listener with a first
 * argument of 0 and the status code second.
 */
package com.dorrorex.pilipili.core.request;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.j.Lifecycle;
import com.dorrorex.pilipili.ui.util.Logger;

public abstract class BaseRequest implements Lifecycle {

	protected boolean cancelled = false;

	/**
	 * 派发请求结果
	 * @param listener 监听器
	 * @param data 结果数据
	 */
	protected final void deliverResult(MessageListener listener, JSONObject data) {
		// Arrives as onMessage(0, RESULT, 0, data) through ForwardTask on the dispatcher's
		// Handler.
		CoreManager.getInstance().getMessageDispatcher().postToListener(listener, ErrorCodes.RESULT, 0, data);
	}

	protected final void deliverError(MessageListener listener, WrappedException e) {
		// ErrorForwardTask unwraps the exception and offers it to the dispatcher's
		// ExceptionHandler before the listener sees ERROR.
		CoreManager.getInstance().getMessageDispatcher().postError(listener, e);
	}

	protected abstract void execute(MessageListener listener, Object... params) throws WrappedException;

	public final void doRequest(MessageListener listener, Object... params) {
		if (!cancelled) {
			Logger.logVerbose("doRequest");
			// No payload is given, so the listener gets an empty message array.
			CoreManager.getInstance().getMessageDispatcher().postToListener(listener, ErrorCodes.REQUEST_START, 0);
			try {
				execute(listener, params);
			} catch (WrappedException e) {
				e.printStackTrace();
				// Only WrappedException becomes an error message; unchecked exceptions leave
				// doRequest after the finally block.
				deliverError(listener, e);
			} finally {
				// A request cancelled while execute ran sends no REQUEST_END.
				if (!cancelled) {
					Logger.logVerbose("request end");
					CoreManager.getInstance().getMessageDispatcher().postToListener(listener, ErrorCodes.REQUEST_END, 0);
				}
			}
		}
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void release() {
		cancel();
	}

}
