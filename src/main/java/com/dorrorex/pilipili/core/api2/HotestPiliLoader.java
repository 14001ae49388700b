/*
 * Pages through the hottest pictures by overriding ListRequest's hooks: it builds the GET for one
 * page of HOTEST_URL, names the cache entry for that page, and parses the returned JSON array into
 * Picture items.
 */
package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONArray;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.request.PageKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

class HotestPiliLoader extends ListRequest<Picture> {

    final PilipiliContentManager owner;

    HotestPiliLoader(PilipiliContentManager owner,int moduleId, int defaultMsgId, PageKey startKey, int pageSize){
        super(moduleId,defaultMsgId,startKey,pageSize);
        this.owner=owner;
    }
    @Override
    public HttpUriRequest buildRequest(PageKey page, Object... params){
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        // The query page is one above page.getPage(): a key at page 0 asks for page=1, a key at
        // page 2 for page=3.
        qparams.add(new BasicNameValuePair("page", String.valueOf(page.getPage()+1)));
        // Fixed at 20 whatever pageSize the constructor got; PilipiliContentManager also passes
        // 20.
        qparams.add(new BasicNameValuePair("size", "20"));
        String url = PilipiliContentManager.HOTEST_URL + URLEncodedUtils.format(qparams, "UTF-8");
        HttpGet request = new HttpGet(url);
        return request;
    }

    @Override
    public String buildCacheKey(PageKey startKey, Object... params) {
        // Uses the raw page value without the +1 of the query, so page 0 is cached as hotest-0.
        return "hotest-" + startKey.getPage();
    }

    @Override
    public int parseItems(JSONArray data, List<Picture> items) {
        return Picture.parseListCount(data, items);
    }
}
