/*
 * Builds the GET request that asks the edition endpoint about the latest app edition, with the
 * caller's version code sent as a query parameter.
 */
package com.dorrorex.pilipili.core.api2;

import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.request.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class EditionCheckRequest extends JsonRequest {
    public static final String EDITION_URL = "http://api.picshare.example/edition/last.json?";

    @Override
    protected HttpUriRequest buildRequest(Object... extraParams) throws WrappedException {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The version code is read from the first extra argument; calling with no arguments throws
        // ArrayIndexOutOfBoundsException, and a null argument is sent as the text "null".
        params.add(new BasicNameValuePair("versioncode", String.valueOf(extraParams[0])));

        // EDITION_URL already ends in "?", so the encoded pairs attach directly, e.g. a code of 12
        // gives "...last.json?versioncode=12".
        String url = EDITION_URL + URLEncodedUtils.format(params, "UTF-8");

        return new HttpGet(url);
    }
}
