/*
 * Hands named events to the EventBus and reports back through MessageDispatcher under requestId.
 * post wraps each event in a ListenerTask submitted under tag; the task calls the subclass's
 * execute, which sends messages with deliver. A ServiceException thrown by execute becomes a
 * SERVICE_ERROR message instead of escaping. Cancellation is checked at post, when the task runs
 * and at each deliver, so a cancelled request stops sending.
 */
package com.dorrorex.pilipili.core.request;

import com.dorrorex.pilipili.core.Logger;
import com.dorrorex.pilipili.core.exception.ServiceException;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.j.BackgroundTask;
import com.dorrorex.pilipili.core.j.EventBus;
import com.dorrorex.pilipili.core.j.Lifecycle;

public abstract class ListenerRequest implements Lifecycle {

	public class ListenerTask extends BackgroundTask {

		private final String eventName;

		public ListenerTask(String eventName, Object... args) {
			super(args);
			this.eventName = eventName;
		}

		@Override
		public void execute(Object[] args) {
			// Checked again because the request may be cancelled between post and the task
			// running.
			if (!ListenerRequest.this.isCancelled()) {
				try {
					ListenerRequest.this.execute(eventName, args);
				} catch (ServiceException ex) {
					// Arrives as onMessage(SERVICE_ERROR, 0, 0, ex, eventName, args), with args as
					// one array element; deliver still drops it if cancelled.
					ListenerRequest.this.deliver(ErrorCodes.SERVICE_ERROR, 0, 0, ex, eventName, args);
				}
			}
		}

	}

	private boolean stopped = false;

	protected int requestId;

	protected MessageDispatcher dispatcher;

	protected EventBus bus;

	protected String tag;

	public ListenerRequest(MessageDispatcher dispatcher, int requestId, String tag) {
		this.requestId = requestId;
		this.dispatcher = dispatcher;
		this.tag = tag;
		this.bus = EventBus.getInstance();
	}

	protected abstract void execute(String eventName, Object... args);

	public void post(String eventName, Object... args) {
		if (!isCancelled())
			bus.submit(tag, new ListenerTask(eventName, args));
	}

	public final void deliver(int messageType, int arg1, int arg2, Object... message) {
		// A null dispatcher or a cancelled request drops the message silently; the debug log
		// follows only a real dispatch.
		if (dispatcher != null && !isCancelled()) {
			dispatcher.dispatch(requestId, messageType, arg1, arg2, message);
			Logger.logDebug("thread-handler", "Delivering message " + messageType + " arg1: " + arg1 + " arg2: " + arg2);
		}
	}

	@Override
	public void release() {
		// Cancelling before nulling bus makes a later post stop at its isCancelled check instead
		// of reaching the null bus.
		cancel();
		bus = null;
	}

	@Override
	public void cancel() {
		stopped = true;
	}

	@Override
	public boolean isCancelled() {
		return stopped;
	}

}
