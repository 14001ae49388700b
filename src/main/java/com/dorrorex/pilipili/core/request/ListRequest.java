/*
 * Paged list loader that keeps parsed items in memory, fills them from a cached response, and
 * reloads or extends them over HTTP. refresh sends a fresh initial PageKey and loadMore the stored
 * one; execute fetches, drops a refresh whose body hashes the same as the last one, caches refresh
 * bodies, parses under lock and advances the stored key. execute is synchronized on the request,
 * while clearing, parsing and the key's advance happen under lock, which readers share through
 * copyItemsInto. Each accepted page ends in a RESULT message carrying the page number, item count
 * and key.
 */
package com.dorrorex.pilipili.core.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.i.CacheResult;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.j.Md5Utils;
import com.dorrorex.pilipili.ui.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class ListRequest<T> extends AsyncRequest {

	/**
	 * Guards items for copyItemsInto; held only around clearing, parsing and advancing the key,
	 * never around network work.
	 */
	public final Object lock = new Object();

	public List<T> items;

	public boolean hasCache = false;

	public boolean hasMore = true;

	/**
	 * MD5 of the last refresh or cached body; a refresh whose body has the same hash is dropped
	 * without touching items.
	 */
	public String lastHash = null;

	public Date lastUpdated = new Date();

	protected int pageSize;

	/**
	 * The key loadMore resends; execute accepts a non-refresh key only if it is this very object,
	 * so a different key object passed later is ignored.
	 */
	public PageKey param;

	public ListRequest(int requestId, int messageType, PageKey initialPage, int pageSize) {
		super(requestId, messageType);
		this.param = initialPage;
		this.items = new ArrayList<T>();
		this.pageSize = pageSize;
	}

	/**
	 * Copies under lock so the caller never sees a list half cleared or half parsed.
	 */
	public void copyItemsInto(List<T> container) {
		synchronized (lock) {
			container.clear();
			container.addAll(items);
		}
	}

	private static final int REFRESH = 0;

	@Override
	synchronized protected void execute(Object... params) throws WrappedException {
		PageKey param = (PageKey) params[0];
		// A key at page 0 always reloads; any other key must be the stored one. NumberPage and
		// CursorPage both start at 0, so a loadMore before any page has loaded acts as a refresh.
		if (param.getPage() == REFRESH || param == this.param) {
			String response = CoreManager.getInstance().getApiClient().execute(buildRequest(param, params));
			JSONObject data = CoreManager.getInstance().getApiClient().parseResponse(response);
			// Set before the duplicate check, so an unchanged refresh still counts as an update.
			lastUpdated = new Date();
			if (param.getPage() == REFRESH) {
				String hash = Md5Utils.md5(response);
				// Returning here sends no RESULT, but doRequest still sends REQUEST_END, so
				// listeners see only start and end.
				if (hash.equals(lastHash)) {
					Logger.logVerbose("response has a duplicate content with cached content");
					return;
				} else
					lastHash = hash;
				// Only refresh bodies are cached; later pages are never written.
				CoreManager.getInstance().getPersistenceManager().pushText(buildCacheKey(param, params), response);
				hasCache = true;
				// The stored key and paging start again with the new first page; the list is
				// cleared under the lock with the parse, so copyItemsInto never sees it empty.
				this.param = param.createInitial();
				hasMore = true;
			}
			int count = 0;
			synchronized (lock) {
				if (param.getPage() == REFRESH)
					items.clear();
				count = parseItems(data.getJSONArray("list"), items);
				// Advances the stored key, not the local one: on refresh the local key stays at 0
				// while this.param moves on, for NumberPage from 0 to 1.
				this.param.updatePage(data);
			}
			onLoaded(data, count);
			// A short page ends paging: with pageSize 20 and 12 items parsed, hasMore becomes
			// false, and only a refresh that replaces the list sets it back to true.
			if (count < pageSize)
				this.hasMore = false;
			// arg2 is the local key's page, 0 for a refresh; for loadMore that key is this.param,
			// already advanced, so NumberPage at 2 reports 3. The payload is the count and the
			// key.
			sendResult(messageType, ErrorCodes.RESULT, param.getPage(), count, param);
		}
	}

	/**
	 * Hook called after each parse, outside lock, with the response and the item count (in
	 * loadCache, the list size).
	 */
	protected void onLoaded(JSONObject data, int count) {

	}

	/**
	 * Runs on the calling thread and reads the cache keyed by the stored key with no extra params.
	 */
	public void loadCache() {
		Logger.logVerbose("try to load cached");
		CacheResult result = CoreManager.getInstance().getPersistenceManager().pullTextByTag(buildCacheKey(param));
		if (result.success && result.content != null) {
			JSONObject data = JSONObject.parseObject(result.content);

			// Only a body whose status field is 0 is used; otherwise the memory list is left as it
			// was.
			if (data.getIntValue("status") == 0) {
				// Seeding lastHash means a first refresh that returns the cached body is dropped
				// as a duplicate.
				this.lastHash = Md5Utils.md5(result.content);
				Logger.logVerbose("cached loaded succeed");
				synchronized (lock) {
					items.clear();
					// As in execute, a short cached page marks the end; the stored key then
					// advances past the cached page.
					if (parseItems(data.getJSONArray("list"), items) < pageSize)
						hasMore = false;
					param.updatePage(data);
				}
				onLoaded(data, items.size());
				hasCache = true;
				Logger.logVerbose("cached update to memory list");
			} else {
				Logger.logVerbose("cached file is a bad response");
			}
		} else {
			Logger.logVerbose("read cached file failed");
		}
	}

	public void refresh() {
		// Passes a new initial key; when the answer replaces the list, execute starts the stored
		// param again from the initial key and advances it by the parse.
		doRequest(param.createInitial());
	}

	public void loadMore() {
		// Resends the stored key object itself, which is what lets execute's identity check pass.
		doRequest(param);
	}

	/**
	 * Must add parsed items to container; the returned count is compared with pageSize to set
	 * hasMore.
	 */
	public abstract int parseItems(JSONArray itemArray, List<T> container);

	public abstract HttpUriRequest buildRequest(PageKey param, Object... params);

	public abstract String buildCacheKey(PageKey param, Object... params);

}
