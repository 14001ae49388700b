/*
 * Builds, for JsonRequest, the multipart POST that sends a new username as a single UTF-8 text
 * field.
 */
package com.dorrorex.pilipili.core.api2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;

public class ChangeUsernameRequest extends JsonRequest {

  public static final String CHANGE_USERNAME_URL = "http://api.photonotes.example/user_profile/chusername.json";

  @Override
  protected HttpUriRequest buildRequest(Object... params) throws WrappedException {
    try {
      MultipartEntity entity = new MultipartEntity();
      entity.addPart("username", new StringBody((String) params[0], Charset.forName("UTF-8")));

      HttpPost post = new HttpPost(CHANGE_USERNAME_URL);
      post.setEntity(entity);

      return post;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new WrappedException(e);
    }
  }

}
