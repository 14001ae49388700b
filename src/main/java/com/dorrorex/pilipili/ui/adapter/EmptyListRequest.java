/*
 * Gives SinglePiliAdapter a ListRequest that satisfies its base class while doing no work. The
 * constructor forwards the loader id, cache id, page key and item class to ListRequest and keeps
 * the owning adapter.
 */
package com.dorrorex.pilipili.ui.adapter;

import com.alibaba.fastjson.JSONArray;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.request.PageKey;

import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Placeholder list request for SinglePiliAdapter: it parses nothing, builds no request and has no
 * cache key.
 */
class EmptyListRequest extends ListRequest<Picture> {
	final SinglePiliAdapter owner;

	EmptyListRequest(SinglePiliAdapter owner, int loaderId,
			int cacheId, PageKey pageKey,
			int itemClass) {
		super(loaderId, cacheId, pageKey, itemClass);
		this.owner = owner;
	}

	@Override
	public int parseItems(JSONArray array,
			List<Picture> outputList) {
		// Reports zero items parsed and leaves outputList unchanged.
		return 0;
	}

	@Override
	public HttpUriRequest buildRequest(
			PageKey pageKey, Object... args) {
		return null;
	}

	@Override
	public String buildCacheKey(
			PageKey pageKey, Object... args) {
		return null;
	}
}
