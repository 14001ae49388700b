/*
 * Registers a new account through a multipart POST carrying the device id, avatar URL, mobile,
 * user name, hashed password and SMS code. If the server accepts, the returned profile becomes the
 * session user. Push is unbound only when a different user was logged in before. LOGGED_IN is then
 * broadcast, and finally the base handler gets the response.
 */
package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;
import com.dorrorex.pilipili.core.j.Md5Utils;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.core.message.ErrorCodes;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class RegisterRequest extends JsonRequest {

    public static final String REGISTER_URL = "http://api.picshare.example/reg/newuser.json";

    @Override
    protected HttpUriRequest buildRequest(Object... extraParams) throws WrappedException {

        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("devicename", new StringBody(PiliApplication.deviceId, Charset
                    .forName("UTF-8")));
            // Argument order is fixed: 0 avatar URL, 1 mobile, 2 user name, 3 raw password (hashed
            // via Md5Utils.md5 before sending), 4 SMS code; each must be a String.
            entity.addPart("head_image_url", new StringBody((String) extraParams[0], Charset
                    .forName("UTF-8")));
            entity.addPart("mobile", new StringBody((String) extraParams[1], Charset.forName("UTF-8")));
            entity.addPart("user_name", new StringBody((String) extraParams[2], Charset.forName("UTF-8")));
            entity.addPart("password", new StringBody(Md5Utils.md5((String) extraParams[3]), Charset
                    .forName("UTF-8")));
            entity.addPart("msg_verify", new StringBody((String) extraParams[4], Charset.forName("UTF-8")));

            HttpPost post = new HttpPost(REGISTER_URL);
            post.setEntity(entity);
            return post;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }

    @Override
    protected void handleResult(MessageListener listener, JSONObject json) {

        PassportManager session = CoreManager.getInstance().getPassportManager();
        JSONObject dataObj = json.getJSONObject("data");

        UserProfile newUser = new UserProfile(dataObj);

        // This check has to come before setUser, since that call replaces currentUser. With no
        // previous user nothing is unbound; with the same aliasName the existing binding stays.
        if (session.currentUser != null && !session.currentUser.aliasName.equals(newUser.aliasName)) {
            // 如果用户发生切换，则解除推送绑定
            PiliApplication.unregisterPush();
        }
        // Updates the session before the broadcast so that handlers of LOGGED_IN read the newly
        // registered profile.
        session.setUser(newUser);

        // 在用户注册时，清除缓存数据
        CoreManager.getInstance().getMessageDispatcher()
                .dispatch(PassportManager.moduleId, ErrorCodes.LOGGED_IN);

        // The listener only hears the result after the session and cache-clearing broadcast are
        // done.
        super.handleResult(listener, json);
    }
}
