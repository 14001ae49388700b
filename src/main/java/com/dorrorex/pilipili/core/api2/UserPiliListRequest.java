package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONArray;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.request.PageKey;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我发布的图片列表
 */
class UserPiliListRequest extends ListRequest<Picture> {
    /**
     * The content manager that owns this list.
     */
    final PilipiliContentManager owner;

    /**
     * Instantiates a new Pili list request.
     *  @param owner    the content manager
     * @param requestId   the id its listeners register under
     * @param messageType the message type of its results
     * @param pageKey  the page turning type key
     * @param pageSize the limit page size
     */
    UserPiliListRequest(PilipiliContentManager owner, int requestId, int messageType, PageKey pageKey, int pageSize) {
        // pageKey and pageSize go to the base class; owner is only stored.
        super(requestId, messageType, pageKey, pageSize);
        this.owner = owner;
    }

    @Override
    public HttpUriRequest buildRequest(PageKey pageKey, Object... extraParams) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // When signed in, the list is limited to the current user; otherwise user_id is left out
        // and the server decides what to return.
        if (CoreManager.getInstance().getPassportManager().loggedIn) {
            // 返回本人内容
            UserProfile currentUser = CoreManager.getInstance().getPassportManager().currentUser;
            // Relies on currentUser being set whenever loggedIn is true.
            params.add(new BasicNameValuePair("user_id", currentUser.id));
        }
        params.add(new BasicNameValuePair("begin", String.valueOf(pageKey.getPage())));
        // Sent as the fixed 10 regardless of the constructor's pageSize.
        params.add(new BasicNameValuePair("size", "10"));

        String url = "http://api.picshare.example/index/userpili.json?" + URLEncodedUtils.format(params, "UTF-8");
        return new HttpGet(url);
    }

    @Override
    public String buildCacheKey(PageKey pageKey, Object... extraParams) {
        // The key depends only on the page number, e.g. "userinfo-2".
        return "userinfo" + "-" + pageKey.getPage();
    }

    @Override
    public int parseItems(JSONArray pilis, List<Picture> items) {
        return Picture.parseListCount(pilis, items);
    }
}
