/*
 * Builds, for JsonRequest, the multipart POST that resets a password from a mobile number, a new
 * password and a message verification code, all sent as UTF-8 text fields.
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
import com.dorrorex.pilipili.core.j.Md5Utils;

public class ResetPasswordRequest extends JsonRequest {

  public static final String RESET_PASS_URL = "http://api.photonotes.example/reg/resetpass.json";

  @Override
  protected HttpUriRequest buildRequest(Object... params) throws WrappedException {

    try {
      MultipartEntity entity = new MultipartEntity();
      entity.addPart("mobile", new StringBody((String) params[0], Charset.forName("UTF-8")));
      entity.addPart("password",
          new StringBody(Md5Utils.md5((String) params[1]), Charset.forName("UTF-8")));
      entity.addPart("msg_verify", new StringBody((String) params[2], Charset.forName("UTF-8")));

      HttpPost post = new HttpPost(RESET_PASS_URL);
      post.setEntity(entity);

      return post;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new WrappedException(e);
    }
  }

}
