/*
 * Request that sends one HTTP request built by the subclass through the core API client and passes
 * the parsed JSON to handleResult, which by default delivers it unchanged to the listener as
 * RESULT.
 */
package com.dorrorex.pilipili.core.request;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.message.MessageListener;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class JsonRequest extends BaseRequest {

	/**
	 * Override to inspect or reshape the JSON; an override that never calls deliverResult leaves
	 * the listener with only the start and end messages.
	 */
	protected void handleResult(MessageListener listener, JSONObject result) {
		deliverResult(listener, result);
	}

	@Override
	protected void execute(MessageListener listener, Object... params) throws WrappedException {
		HttpUriRequest request = buildRequest(params);
		// Errors from buildRequest or requestJson go to BaseRequest, which delivers them as an
		// error.
		handleResult(listener, CoreManager.getInstance().getApiClient().requestJson(request));
	}

	protected abstract HttpUriRequest buildRequest(Object... args) throws WrappedException;

}
