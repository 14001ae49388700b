/*
 * Loads one topic's pictures page by page. Each page is fetched by GET with the topic id, a
 * cursor-based begin value and a page size of 8. Responses are cached under a key built from the
 * topic and page, and each JSON array is turned into Picture items.
 */
package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONArray;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.request.PageKey;
import com.dorrorex.pilipili.core.request.CursorPage;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.message.ErrorCodes;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The topic pili list request.
 */
public class TopicPiliListRequest extends ListRequest<Picture> {

    /**
     * The constant LIST_URL.
     */
    public static final String LIST_URL = "http://api.picshare.example/index/" + "listpilis.json?";

    /**
     * Feeds both the query and the cache key, so changing it between pages mixes two topics in one
     * list.
     */
    public String topicId;

    /**
     * Instantiates a new Topic pili list request.
     *
     * @param topicId the topic pili id
     */
    public TopicPiliListRequest(String topicId) {
        // Pages use a CursorPage with size 8; the "size" parameter below is hard-coded to the same
        // 8, so the two must change together.
        super(PilipiliContentManager.moduleId, ErrorCodes.TOPIC_PILI_LIST, new CursorPage(), 8);
        this.topicId = topicId;
    }

    @Override
    public HttpUriRequest buildRequest(PageKey pageKey, Object... extraParams) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("topic_id", topicId));
        params.add(new BasicNameValuePair("begin", String.valueOf(pageKey.getPage())));
        params.add(new BasicNameValuePair("size", "8"));

        String url = LIST_URL + URLEncodedUtils.format(params, "UTF-8");

        return new HttpGet(url);
    }

    @Override
    public String buildCacheKey(PageKey pageKey, Object... extraParams) {
        // A key such as topic "42" at page 3 gives "list-42-3", which keeps pages of different
        // topics apart in the cache.
        return "list" + "-" + topicId + "-" + pageKey.getPage();
    }

    @Override
    public int parseItems(JSONArray itemsArray, List<Picture> outItems) {
        return Picture.parseListCount(itemsArray, outItems);
    }
}
