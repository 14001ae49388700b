/*
 * HandlerThread that runs the subclass's handleMessage on its own looper, fed through the
 * protected sendMessage calls. Messages sent before the looper starts are queued under lock and
 * flushed once onLooperPrepared creates the Handler; each message passes through WorkerCallback,
 * which drops it after cancel. cancel stops new sends and clears queued work; release unregisters
 * requestId's listeners from the dispatcher and drops references.
 */
package com.dorrorex.pilipili.core.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorrorex.pilipili.core.Logger;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.j.Lifecycle;

import java.util.ArrayList;

public abstract class WorkerThread extends HandlerThread implements Handler.Callback, Lifecycle {

	/** 内部消息处理Handler */
	protected Handler handler;

	private boolean stopped = false;

	/**
	 * Messages sent before the Handler exists; created lazily, flushed and set to null in
	 * onLooperPrepared.
	 */
	private ArrayList<Message> pendingMessages;

	/**
	 * Orders handler creation against queuing, so no message is added to the list after the flush.
	 */
	private final Object lock = new Object();

	/**
	 * Every message is routed through this callback rather than the Handler subclass hook.
	 */
	private final Handler.Callback callback = new WorkerCallback(this);

	protected int requestId;

	protected MessageDispatcher dispatcher;

	public WorkerThread(MessageDispatcher dispatcher, int requestId, String name) {
		super(name);
		this.requestId = requestId;
		this.dispatcher = dispatcher;
	}

	protected Handler getHandler() {
		return handler;
	}

	/**
	 * Any Throwable from handleMessage is printed and the message counted as handled, so one
	 * failing message does not end the looper thread.
	 */
	final boolean dispatchMessage(Message msg) {
		try {
			return handleMessage(msg);
		} catch (Throwable t) {
			t.printStackTrace();
			return true;
		}
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		synchronized (lock) {
			// Created on the looper thread inside the lock, so a sender that sees handler null and
			// then takes the lock either queues before this flush or sends directly after it.
			handler = new Handler(getLooper(), callback);
			if (pendingMessages != null) {
				// Flushed in send order with no delay, even for messages queued with one.
				for (Message pending : pendingMessages)
					handler.sendMessage(pending);
				pendingMessages.clear();
				pendingMessages = null;
			}
		}
	}

	@Override
	public void cancel() {
		stopped = true;
		// A null token removes every callback and message of this Handler.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (pendingMessages != null)
			pendingMessages.clear();
	}

	@Override
	public boolean isCancelled() {
		return stopped;
	}

	@Override
	public void release() {
		// stop listening events
		dispatcher.removeListeners(requestId);
		handler = null;
		dispatcher = null;
		pendingMessages = null;
	}

	/**
	 * Sends at once with arg1 and arg2 set to 0 and data as the payload.
	 */
	protected final void sendMessage(int msgId, Object... data) {
		sendMessageDelayed(msgId, 0, 0, 0, data);
	}

	/**
	 * Passes delay, arg1 and arg2 through, with an empty payload.
	 */
	protected final void sendMessage(int msgId, int delay, int arg1, int arg2) {
		sendMessageDelayed(msgId, delay, arg1, arg2, new Object[] {});
	}

	/**
	 * The payload here is a one-element array holding 0, not an empty array; the same holds for
	 * the arg1, arg2 form.
	 */
	protected final void sendMessage(int msgId, int arg1) {
		sendMessageDelayed(msgId, 0, arg1, 0, new Object[] { 0 });
	}

	protected final void sendMessage(int msgId, int arg1, int arg2) {
		sendMessageDelayed(msgId, 0, arg1, arg2, new Object[] { 0 });
	}

	protected final void sendMessage(int msgId, int arg1, int arg2, Object... data) {
		sendMessageDelayed(msgId, 0, arg1, arg2, data);
	}

	/**
	 * The Message obj is the data array itself; delay is in milliseconds as
	 * Handler.sendMessageDelayed takes it.
	 */
	protected void sendMessageDelayed(int msgId, int delay, int arg1, int arg2, Object... data) {
		com.dorrorex.pilipili.ui.util.Logger.logDebug("isStopped:" + isCancelled());
		com.dorrorex.pilipili.ui.util.Logger.logDebug("mHandler is null:" + (handler == null));
		if (!isCancelled()) {
			// Fast path without the lock; handler is set to a Handler only in onLooperPrepared.
			if (handler != null) {
				handler.sendMessageDelayed(Message.obtain(null, msgId, arg1, arg2, data), delay);
			} else {
				synchronized (lock) {
					// If the handler appeared in the meantime, the message is sent now with its delay
					// and not queued.
					if (handler != null) {
						handler.sendMessageDelayed(Message.obtain(null, msgId, arg1, arg2, data), delay);
						return;
					}
					if (pendingMessages == null)
						pendingMessages = new ArrayList<Message>();
					// Queued messages wait for onLooperPrepared; cancel clears them.
					pendingMessages.add(Message.obtain(null, msgId, arg1, arg2, data));
				}
			}
		} else {
			Logger.logDebug("thread-handler", "HandlerThread is stopped, will not deliver message: " + msgId);
		}
	}

	/**
	 * Only affects messages already on the Handler; messages still pending before the looper
	 * starts are not removed.
	 */
	protected void removeMessages(int msgId) {
		if (handler != null)
			handler.removeMessages(msgId);
	}

}
