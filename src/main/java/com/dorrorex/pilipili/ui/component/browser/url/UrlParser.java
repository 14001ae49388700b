package com.dorrorex.pilipili.ui.component.browser.url;

import android.text.TextUtils;

import com.dorrorex.pilipili.ui.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    public static ParsedUrl parse(String scheme, String url) throws MalformedURLException {
        Logger.logDebug("url:" + url);
        ParsedUrl parsedUrl = null;
        // A literal, case-sensitive prefix test; anything else returns null with no exception.
        if (url.startsWith(scheme)) {
            url = "http" + url.substring(scheme.length());
            Map<String, String> params = new HashMap<String, String>();
            URL tempUrl = new URL(url);
            parsedUrl = new ParsedUrl();
            parsedUrl.action = tempUrl.getHost();
            Logger.logDebug("action:" + parsedUrl.action);
            String query = tempUrl.getQuery();
            if (!TextUtils.isEmpty(query)) {
                // A pair is kept only if "=" is followed by text, since split drops trailing
                // empties: "k=" is skipped. The value is everything after the first "=", so
                // "k=a=b" stores "a=b". Keys are not decoded, and a repeated key keeps its last
                // value.
                String[] paramArray = query.split("\\&");
                for (String param : paramArray) {
                    Logger.logDebug("params:" + param);
                    String[] temp = param.split("=");
                    if (temp.length > 1) {
                        try {
                            params.put(temp[0], URLDecoder.decode(param.substring(temp[0].length() + 1), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            parsedUrl.params = params;
        }
        return parsedUrl;
    }

    public static class ParsedUrl {
        String action;
        Map<String, String> params;

        public String getAction() {
            return action;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
