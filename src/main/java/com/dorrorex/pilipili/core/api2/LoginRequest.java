/*
 * Sends a login to the account endpoint as a multipart POST holding the device id, mobile number
 * and a hashed password. Once the server answers, it stores the returned profile as the current
 * user, unbinds push from the previous user and broadcasts LOGGED_IN. Only then does it pass the
 * JSON on to the base handler.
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

/**
 * The 用户登录 Request.
 */
public class LoginRequest extends JsonRequest {

    public static final String LOGIN_URL = "http://api.picshare.example/reg/uclogin.json";

    @Override
    protected HttpUriRequest buildRequest(Object... extraParams) throws WrappedException {

        try {
            // Each part is encoded as UTF-8, so non-ASCII values survive; the StringBody
            // constructor can throw UnsupportedEncodingException, which the catch below handles.
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("devicename", new StringBody(PiliApplication.deviceId, Charset
                    .forName("UTF-8")));
            entity.addPart("mobile", new StringBody((String) extraParams[0], Charset.forName("UTF-8")));
            // Expects extraParams[0] to be the mobile and extraParams[1] the raw password, both as
            // String; any other type fails the cast with ClassCastException.
            entity.addPart("password", new StringBody(Md5Utils.md5((String) extraParams[1]), Charset
                    .forName("UTF-8")));

            HttpPost post = new HttpPost(LOGIN_URL);
            post.setEntity(entity);
            return post;
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is printed and then rethrown wrapped, so the caller sees it as
            // a WrappedException.
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }

    /**
     * Order matters here: the session is replaced before push is unbound and LOGGED_IN is sent, so
     * any listener reacting to the broadcast already sees the new user.
     */
    @Override
    protected void handleResult(MessageListener listener, JSONObject json) {

        // 更新 session
    	CoreManager.getInstance().getPassportManager().setUser(new UserProfile(json.getJSONObject("data")));

        // 解除与上个用户的绑定
        PiliApplication.unregisterPush();

        // 在用户登录时，清除缓存数据
        CoreManager.getInstance().getMessageDispatcher().dispatch(
                PassportManager.moduleId, ErrorCodes.LOGGED_IN);

        // The base handler runs last, after all session side effects are in place.
        super.handleResult(listener, json);
    }
}
