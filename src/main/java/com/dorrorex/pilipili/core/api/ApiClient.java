/*
 * Sends HTTP requests with a shared cookie store and a fixed User-Agent, and turns JSON replies
 * into objects or wrapped exceptions. execute builds a fresh client for each call with a 5 s
 * connect timeout, a 15 s read timeout and the JVM proxy settings, adds the stored cookies, saves
 * any Set-Cookie headers from the reply, and returns the body for status codes 200 through 399.
 * parseResponse then checks the status field of the JSON body and maps nonzero values to login or
 * API exceptions. requestJson chains the two, and every failure reaches the caller as a
 * WrappedException.
 */
package com.dorrorex.pilipili.core.api;

import android.os.Build;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.AppPrefs;
import com.dorrorex.pilipili.core.Logger;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.exception.ErrorCodeException;
import com.dorrorex.pilipili.core.exception.ExpiredLoginException;
import com.dorrorex.pilipili.core.exception.NeedLoginException;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.h.CookieStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ApiClient {
    /**
     * These are status values inside the JSON body, not HTTP codes, and parseResponse maps them to
     * NeedLoginException and ExpiredLoginException.
     */
    private final static int STATUS_NEED_LOGIN = -255;
    private final static int STATUS_EXPIRED_LOGIN = -254;

    private CookieStore cookieStore;
    private String userAgent;

    /**
     * The cookie store is built on the same AppPrefs, and the User-Agent, built once here, carries
     * the Android release, SDK level, brand and model.
     */
    public ApiClient(AppPrefs prefs) {
        cookieStore = new CookieStore(prefs);
        userAgent = "Pilipili 0.5.0(Android " + Build.VERSION.RELEASE +
                "/" + Build.VERSION.SDK_INT + "/" + Build.BRAND + "," + Build.MODEL + ")";
    }

    public void resetCookies() {
        cookieStore.clear();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset; the finally block closes the stream even when reading fails.
     */
    private String readStream(InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (int length; (length = in.read(buffer, 0, buffer.length)) != -1; ) {
                output.write(buffer, 0, length);
            }
            return new String(output.toByteArray());
        } finally {
            in.close();
        }
    }

    public HttpClient createHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
        // Uses the http.proxyHost system property when it is set, with http.proxyPort defaulting
        // to 80, e.g. a host set with no port gives host:80.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
        }
        return httpClient;
    }

    public String execute(HttpUriRequest request) throws WrappedException {
        HttpClient httpClient = createHttpClient();
        // The headers are added to the caller's request object, so executing the same request
        // twice adds them a second time.
        request.addHeader("Cookie", cookieStore.toCookieString());
        request.addHeader("User-Agent", userAgent);
        Logger.logVerbose(this, "HTTP REQUEST GET: " + request.getURI());
        String jsonString;
        HttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            // The client created for this call is shut down on every exit path, here just before
            // rethrowing.
            httpClient.getConnectionManager().shutdown();
            throw new WrappedException(e);
        }
        Logger.logVerbose(this, "HTTP GET RESPONSE: (" + response.getStatusLine().getStatusCode() + ") " + request.getURI());

        // Cookies are saved before the status check, so an error reply can still update the store.
        if (response.containsHeader("Set-Cookie")) {
            for (Header h : response.getAllHeaders()) {
                Logger.logVerbose(this, "header => " + h.getName() + " : " + h.getValue());
                if (h.getName().equalsIgnoreCase("Set-Cookie")) {
                    cookieStore.parseCookie(h.getValue());
                }
            }
        }

        // Codes 300 through 399 are accepted here too, and their body is read the same way as a
        // success.
        if (response.getStatusLine().getStatusCode() >= 200 &&
                response.getStatusLine().getStatusCode() < 400) {
            HttpEntity httpEntity = response.getEntity();
            try {
                jsonString = readStream(httpEntity.getContent());
                Logger.logVerbose(this, "HTTP RESPONSE BODY: " + jsonString);
                httpEntity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
                throw new WrappedException(e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } else {
            httpClient.getConnectionManager().shutdown();
            // Any other status becomes an ErrorCodeException carrying the code and reason phrase,
            // wrapped in WrappedException.
            throw new WrappedException(new ErrorCodeException(response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase()));
        }
        return jsonString;
    }

    public JSONObject requestJson(HttpUriRequest request) throws WrappedException {
        return parseResponse(execute(request));
    }

    /**
     * A missing status field reads as 0 through getIntValue and counts as success; e.g.
     * {"status":3,"err_msg":"x"} throws an ApiException with code 3 and message x.
     */
    public JSONObject parseResponse(String jsonString) throws WrappedException {
        JSONObject json;
        try {
            json = JSONObject.parseObject(jsonString);
        } catch (JSONException e) {
            throw new WrappedException(e);
        }

        switch (json.getIntValue("status")) {
            case ApiClient.STATUS_NEED_LOGIN:
                throw new WrappedException(new NeedLoginException());
            case ApiClient.STATUS_EXPIRED_LOGIN:
                throw new WrappedException(new ExpiredLoginException());
            case 0:
                break;
            default:
                throw new WrappedException(new ApiException(json.getIntValue("status"),
                        json.getString("err_msg")));
        }
        return json;
    }
}
