/*
 * Base for link interceptors: a URL is stored, onUrlChanged reparses it, and handle returns true
 * to consume the link.
 */
package com.dorrorex.pilipili.ui.component.browser;

public abstract class UrlHandler {
    protected String url;

    /**
     * Does not reparse, so the caller must call onUrlChanged next, as BrowserView does, or use
     * updateUrl.
     */
    public void setUrl(String url) {
        this.url = url;
    }
    public void updateUrl(String url){
        this.url = url;
        onUrlChanged();
    }

    protected abstract void onUrlChanged();

    public abstract boolean handle(BrowserView browser);
}
