package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONArray;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.request.PageKey;
import com.dorrorex.pilipili.core.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Pages through topics; the owning content manager is kept for the caller's use.
 */
class TopicListRequest extends ListRequest<Topic> {
    /**
     * The content manager that owns this list.
     */
    final PilipiliContentManager owner;

    /**
     * Instantiates a new Topic list request.
     *
     * @param owner    the content manager
     * @param requestId   the id its listeners register under
     * @param messageType the message type of its results
     * @param pageKey  the page turning type key
     * @param pageSize the limit page size
     */
    TopicListRequest(PilipiliContentManager owner, int requestId, int messageType, PageKey pageKey, int pageSize) {
        super(requestId, messageType, pageKey, pageSize);
        this.owner = owner;
    }

    @Override
    public HttpUriRequest buildRequest(PageKey pageKey, Object... extraParams) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // begin is the page number taken from the PageKey, so the server paging follows whatever
        // the key reports.
        params.add(new BasicNameValuePair("begin", String.valueOf(pageKey.getPage())));
        // The size sent is the fixed 20, independent of the pageSize given to the constructor.
        params.add(new BasicNameValuePair("size", "20"));

        String url = "http://api.picshare.example/index/gettopics.json?" + URLEncodedUtils.format(params, "UTF-8");
        return new HttpGet(url);
    }

    @Override
    public String buildCacheKey(PageKey pageKey, Object... extraParams) {
        // One cache entry per page, e.g. page 3 is stored under "topic-3".
        return "topic-" + pageKey.getPage();
    }

    @Override
    public int parseItems(JSONArray pilis, List<Topic> topics) {
        // Returns the value of Topic.parseSortedList, which the paging base class receives.
        return Topic.parseSortedList(pilis, topics);
    }
}
