/*
 * Publishes a picture in three calls made in order: get an upload token, upload the local file
 * with it, then post the pili's topic, description, uploaded key and size to PILIS_URL. It
 * overrides execute rather than buildRequest, because the second and third calls depend on the
 * replies before them. The final JSON goes to the listener through deliverResult. A failed upload
 * leaves as a WrappedException and delivers nothing.
 */
package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.api.ApiClient;
import com.dorrorex.pilipili.core.api.UploadRequestFactory;
import com.dorrorex.pilipili.core.request.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

class PublishPiliTask extends BaseRequest {
    final PiliActionManager owner;
    PublishPiliTask(PiliActionManager owner){
        this.owner=owner;
    }
    /**
     * Every value is sent as text; execute turns width and height into strings, so a width of 1080
     * is sent as 1080.
     */
    public HttpPost buildPublishPiliPost(String topic, String fileName, String description, String imagewidth, String imageheight) throws WrappedException {
        HttpPost request = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("pili[topic_id]", new StringBody(topic, Charset.forName("UTF-8")));
            entity.addPart("pili[description]", new StringBody(description, Charset.forName("UTF-8")));
            entity.addPart("pili[picture_url]", new StringBody(fileName, Charset.forName("UTF-8")));
            entity.addPart("pili[imagewidth]", new StringBody(imagewidth, Charset.forName("UTF-8")));
            entity.addPart("pili[imageheight]", new StringBody(imageheight, Charset.forName("UTF-8")));
            request = new HttpPost(owner.PILIS_URL);
            request.setEntity(entity);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            throw new WrappedException(e);
        }
        return request;
    }

    @Override
    protected void execute(MessageListener listener, Object... params) throws WrappedException {
        CoreManager core=CoreManager.getInstance();
        ApiClient apiClient =core.getApiClient();
        // The token has to come first because the upload request takes it.
        JSONObject tokenResponse= apiClient.requestJson(UploadRequestFactory.createUploadTokenRequest());
        String token = tokenResponse.getString("token");
        // params[1] is the filename given to publishPili, the file to upload.
        JSONObject uploadResponse= apiClient.requestJson(UploadRequestFactory.createUploadRequest(token,(String)params[1]));
        // The key in the upload reply names the stored file. That key, not the local filename, is
        // sent as picture_url.
        if (uploadResponse.containsKey("key")){
            String fileName = uploadResponse.getString("key");
            // params holds topic, filename, description, width and height in publishPili's order.
            // params[1] is skipped here because the uploaded key replaces it.
            HttpPost request = buildPublishPiliPost((String)params[0],fileName,(String)params[2],String.valueOf(params[3]),String.valueOf(params[4]));
            JSONObject result=apiClient.requestJson(request);
            deliverResult(listener,result);
        } else {
            // The upload's error text is carried into an ApiException with code -1. A reply with
            // neither key nor error gives an ApiException with no arguments.
            if (uploadResponse.containsKey("error")){
                throw new WrappedException(new ApiException(-1,uploadResponse.getString("error")));
            } else {
                throw new WrappedException(new ApiException());
            }
        }
    }
}
