/*
 * Asks the account endpoint to send an SMS code. The device id and mobile go in a multipart body,
 * and the code type goes on the URL query string. It has no result handling of its own beyond what
 * JsonRequest provides.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The 发送短信验证码 Request.
 */
public class SendSmsRequest extends JsonRequest {

    public static final String SEND_SMS_URL = "http://api.picshare.example/reg/sendsms.json?";

    @Override
    protected HttpUriRequest buildRequest(Object... extraParams) throws WrappedException {

        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("devicename", new StringBody(PiliApplication.deviceId, Charset
                    .forName("UTF-8")));
            entity.addPart("mobile", new StringBody((String) extraParams[0], Charset.forName("UTF-8")));

            // The type from extraParams[1] is joined in through string concatenation, e.g. a type
            // of 1 gives "...sendsms.json?type=1"; extraParams[0] must be the mobile as a String.
            HttpPost post = new HttpPost(SEND_SMS_URL + "type="
                    + extraParams[1]);
            post.setEntity(entity);
            return post;
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is printed and then rethrown wrapped as a WrappedException.
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }
}
