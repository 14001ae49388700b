package com.dorrorex.pilipili.ui.component.browser;

import android.text.TextUtils;

import com.dorrorex.pilipili.ui.component.browser.url.UrlParser;

import java.net.MalformedURLException;

public class RefreshUrlHandler extends UrlHandler {

    private String scheme = "native";
    protected UrlParser.ParsedUrl parsedUrl;

    @Override
    protected void onUrlChanged() {
        // Cleared first, so an empty or unparsable URL leaves no stale result from an earlier
        // link.
        parsedUrl = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                parsedUrl = UrlParser.parse(scheme, url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handle(BrowserView browser) {
        // Any other action, or a URL without the scheme, returns false so BrowserView opens it as
        // a new page.
        if (parsedUrl != null && parsedUrl.getAction().equals("refresh")) {
            browser.reload();
            return true;
        }
        return false;
    }
}
