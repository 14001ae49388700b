/*
 * Builds the multipart POST that adds a comment at a point on a pili: the pili id, a location
 * string and the comment text, sent to MICROPOSTS_URL.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;
import com.dorrorex.pilipili.ui.util.DimenUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

class PublishCommentTask extends JsonRequest {
    final PiliActionManager owner;

    PublishCommentTask(PiliActionManager owner) {
        this.owner = owner;
    }


    @Override
    protected HttpUriRequest buildRequest(Object[] params) throws WrappedException {
        HttpPost request = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            // params[0] must be the pili id as a String, as PiliActionManager.publishComment
            // passes it.
            entity.addPart("micropost[pili_id]", new StringBody((String) (params[0]), Charset.forName("UTF-8")));
            // params[1] and params[2] must be Float. Each goes through DimenUtil.screenToDesign,
            // and the results are joined as x, then a comma, then y.
            entity.addPart("micropost[location]", new StringBody(DimenUtil.screenToDesign((Float) (params[1])) + "," +
                    DimenUtil.screenToDesign((Float) (params[2])), Charset.forName("UTF-8")));
            // params[3] is the comment text.
            entity.addPart("micropost[content]", new StringBody((String) (params[3]), Charset.forName("UTF-8")));
            request = new HttpPost(owner.MICROPOSTS_URL);
            request.setEntity(entity);
            return request;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }
}
