/*
 * Builds the two requests of an image upload: a GET that fetches an upload token from the API
 * host, then a multipart POST to the upload host that carries that token and the file.
 */
package com.dorrorex.pilipili.core.api;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import com.dorrorex.pilipili.core.exception.WrappedException;

public class UploadRequestFactory {

    public final static String API_BASE_URL = "http://api.clipshare.example";
    public final static String UPLOAD_TOKEN_URL = API_BASE_URL + "/pub/getuploadtoken.json";
    public final static String UPLOAD_URL = "http://upload.qiniu.com/";
    /**
     * A format pattern whose %s is filled with String.format.
     */
    public final static String PROFILE_URL = "http://www.clipshare.example/profile/%s";

    public static HttpGet createUploadTokenRequest() {
        return new HttpGet(UPLOAD_TOKEN_URL);
    }

    /**
     * Sends the token as a UTF-8 text part and the file at path typed as image/jpeg, whatever its
     * real format; an UnsupportedEncodingException from the text part is rethrown wrapped in
     * WrappedException.
     */
    public static HttpPost createUploadRequest(String token, String path) throws WrappedException {
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
            entity.addPart("file", new FileBody(new File(path), "image/jpeg"));

            HttpPost request = new HttpPost(UPLOAD_URL);
            request.setEntity(entity);
            return request;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }
}
