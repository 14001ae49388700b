/*
 * Checks whether this device still has a logged-in session by sending its device id to the verify
 * endpoint. The returned profile replaces the session user, and push is unbound if a different
 * user was logged in before. A nonzero verifymobile flag then ends the session with a prompt to
 * complete details. Finally the base handler receives the response.
 */
package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;
import com.dorrorex.pilipili.core.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class VerifyLoginRequest extends JsonRequest {

    public static final String VERIFY_LOGIN_URL = "http://api.picshare.example/user/verify_login.json?";

    /**
     * Being static, this request can be built without an instance; buildRequest simply delegates
     * here, so both paths send the same query.
     */
    public static HttpGet createVerifyRequest() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("d", PiliApplication.deviceId));

        String url = VERIFY_LOGIN_URL + URLEncodedUtils.format(params, "UTF-8");
        return new HttpGet(url);
    }

    @Override
    protected HttpUriRequest buildRequest(Object... extraParams) throws WrappedException {

        return createVerifyRequest();
    }

    @Override
    protected void handleResult(MessageListener listener, JSONObject json) {

        PassportManager session = CoreManager.getInstance().getPassportManager();
        JSONObject dataObj = json.getJSONObject("data");

        UserProfile newUser = new UserProfile(dataObj);

        // This comparison runs before setUser replaces currentUser; when there is no earlier user
        // or the alias is the same, push stays bound.
        if (session.currentUser != null && !session.currentUser.aliasName.equals(newUser.aliasName)) {
            // 如果用户发生切换，则解除推送绑定
            PiliApplication.unregisterPush();
        }
        session.setUser(newUser);
        // fastjson's getIntValue yields 0 when the key is absent, so a missing flag counts as
        // verified. Any nonzero value expires the session right after the new user was stored.
        int verifyMobile = json.getIntValue("verifymobile");
        if (verifyMobile != 0) {
            CoreManager.getInstance().getPassportManager().onSessionExpired(R.string.msg_finish_detail_info);

        }

        // The listener is notified last, whether or not the session was expired above.
        super.handleResult(listener, json);
    }
}
