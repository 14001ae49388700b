/*
 * Builds the POST that likes a comment: a multipart form holding the comment's micropost_id, sent
 * to LIKE_MICROPOST_URL, which buildRequest hands back to the JsonRequest base.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

class LikeCommentTask extends JsonRequest {
    final PiliActionManager owner;

    LikeCommentTask(PiliActionManager owner) {
        this.owner = owner;
    }

    @Override
    protected HttpUriRequest buildRequest(Object[] params) throws WrappedException {
        HttpPost request = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            // params[0] must be a String id; PiliActionManager.likeComment puts micropost_id
            // there, and any other type fails the cast with an uncaught ClassCastException.
            entity.addPart("micropost_id", new StringBody((String) (params[0]), Charset.forName("UTF-8")));
            request = new HttpPost(owner.LIKE_MICROPOST_URL);
            request.setEntity(entity);
            return request;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The encoding failure is wrapped so it leaves through the declared WrappedException.
            throw new WrappedException(e);
        }
    }
}
