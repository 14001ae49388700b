/*
 * Changes the user's avatar in three HTTP steps through the shared ApiClient. It fetches an upload
 * token, uploads the local file named by the first parameter with that token, then posts the
 * returned key as head_image_url to the avatar endpoint. The JSON answer of the last step is
 * delivered to the listener. An upload answer without a key raises an ApiException wrapped in
 * WrappedException.
 */
package com.dorrorex.pilipili.core.api2;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.api.ApiClient;
import com.dorrorex.pilipili.core.api.UploadRequestFactory;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.BaseRequest;

public class AvatarUploadTask extends BaseRequest {

  public static final String TOKEN_URL = "http://api.photonotes.example/pub/getuploadtoken.json";
  public static final String AVATAR_URL = "http://api.photonotes.example/user_profile/chavatar.json";

  public static HttpGet buildTokenRequest() {
    return new HttpGet(TOKEN_URL);
  }

  /**
   * Sends the key as one UTF-8 multipart text field; an encoding failure is rethrown wrapped in
   * WrappedException.
   */
  public static HttpPost buildAvatarRequest(String key) throws WrappedException {
    try {
      MultipartEntity entity = new MultipartEntity();
      entity.addPart("head_image_url", new StringBody(key, Charset.forName("UTF-8")));

      HttpPost post = new HttpPost(AVATAR_URL);
      post.setEntity(entity);

      return post;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new WrappedException(e);
    }
  }

  @Override
  protected void execute(MessageListener listener, Object... params) throws WrappedException {
    // get api client
    ApiClient client = CoreManager.getInstance().getApiClient();

    // get token
    JSONObject response = client.requestJson(buildTokenRequest());
    // The token from this answer is sent along with params[0], which must be the local file path
    // as a String, in the upload request built next.
    String token = response.getString("token");

    // upload file
    response = client.requestJson(UploadRequestFactory.createUploadRequest(token, (String) params[0]));
    JSONObject result;

    if (response.containsKey("key")) {
      // post key
      String key = response.getString("key");
      result = client.requestJson(buildAvatarRequest(key));

      // return result
      deliverResult(listener, result);
    } else if (response.containsKey("error")) {
      // When the upload answer has an error field, its text becomes the exception message with
      // code -1. With neither key nor error, a default ApiException is thrown.
      throw new WrappedException(new ApiException(-1, response.getString("error")));
    } else {
      throw new WrappedException(new ApiException());
    }
  }
}
