package com.dorrorex.pilipili.core.message;

import android.os.Handler;

import com.dorrorex.pilipili.core.exception.WrappedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fans messages out to listeners registered under an id and posts each delivery through the
 * Handler created here.
 */
public class MessageDispatcher {

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the dispatcher,
	 * and every task runs there.
	 */
	private Handler handler = new Handler();
	
	private Map<Integer, List<MessageListener>> listeners = new HashMap<Integer, List<MessageListener>>();

	ExceptionHandler errorHandler;
	
	public MessageDispatcher(ExceptionHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Several listeners may share one id; registering the same listener twice delivers each
	 * message to it twice.
	 */
	public void addListener(int id, MessageListener l) {
		synchronized (this) {
			if (!listeners.containsKey(id)) {
				listeners.put(id, new ArrayList<MessageListener>());
			}
			listeners.get(id).add(l);
		}
	}
	
	public synchronized void removeListener(int messageId, MessageListener listener) {
		// Does nothing if no listener was ever added for this id.
		if (listeners.containsKey(messageId))
			listeners.get(messageId).remove(listener);
	}
	
	public synchronized void removeListeners(int messageId) {
		listeners.remove(messageId);
	}

	public void dispatch(int messageId, int result) {
		dispatch(messageId, result, 0, 0, new Object[0]);
	}

	public synchronized void dispatch(int messageId, int result, int arg1, int arg2, Object... results) {
		// The containsKey check runs under the lock too, so a concurrent removeListeners cannot
		// make get return null inside the block.
		if (listeners.containsKey(messageId)) {
			MessageListener[] ls = null;
			// Listeners are copied under the method's lock so that add and remove calls made
			// during delivery cannot break the loop.
			ls = new MessageListener[listeners.get(messageId).size()];
			listeners.get(messageId).toArray(ls);
			for (MessageListener listener : ls) {
				handler.post(new MessageTask(this, listener, result, arg1, arg2, results));
			}
		}

	}

	/** 发送错误提示 */
	public synchronized void dispatchError(int messageId, int result, int arg1, int arg2, Object... results) {
		// Same snapshot as dispatch, but each listener is first checked by the error handler.
		if (listeners.containsKey(messageId)) {
			MessageListener[] ls = null;
			ls = new MessageListener[listeners.get(messageId).size()];
			listeners.get(messageId).toArray(ls);
			for (MessageListener listener : ls) {
				handler.post(new ErrorTask(this, results, listener, result, arg1, arg2));
			}
		}
	}

	public void postToListener(MessageListener listener, int result, int arg1, Object... message) {
		handler.post(new ForwardTask(this, listener, result, arg1, message));
	}
	
	public void postError(MessageListener listener, WrappedException ex) {
		handler.post(new ErrorForwardTask(this, listener, ex));
	}

}
