/*
 * Hosts one full-size WebView inside a FrameLayout and keeps its own doubly linked page history of
 * HistoryEntry nodes, separate from the WebView's built-in back/forward list. Links tapped in a
 * page reach handleUrlLoading through WebClient. There they are offered to an optional UrlHandler
 * first; if it declines, or there is none, they are recorded as new pages. Cache mode is state
 * shared across methods: moving back or forward switches it to cache-first, and ChromeClient
 * returns it to the default once progress reaches 100. The owning screen should forward onResume,
 * onPause and destroyView from its lifecycle.
 */
package com.dorrorex.pilipili.ui.component.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorrorex.pilipili.ui.util.Logger;

public class BrowserView extends FrameLayout {

    private WebView webView;
    /**
     * The node for the page on screen. It is null until the first loadNewPage, and canGoBack,
     * canGoForward and reload all read through it.
     */
    private HistoryEntry currentEntry;
    private ProgressListener progressListener;
    /**
     * Optional. While it is null, every intercepted link is loaded as a new page.
     */
    private UrlHandler urlTools;

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Order matters: configureSettings reads webView, so createWebView must run first.
        createWebView();
        configureSettings();
    }

    /**
     * 设置进度条，用来显示加载进度
     *
     * @param listener 进度监听
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setUrlTools(UrlHandler tools) {
        this.urlTools = tools;
    }

    private void configureSettings() {
        WebSettings set = webView.getSettings();
        // Fresh pages bypass the cache. goBack and goForward switch to cache-first, and
        // ChromeClient restores LOAD_DEFAULT at 100%.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);

        set.setJavaScriptEnabled(true);  //设置支持Js
        set.setDomStorageEnabled(true);  //设置开启 DOM Storage 功能
        set.setLoadWithOverviewMode(true); //设置页面缩放至屏幕宽度
        set.setUseWideViewPort(true); //设置支持 viewport 宽度
        set.setDatabaseEnabled(true); //设置开启数据库存储功能
        set.setAllowFileAccess(true);  //设置开启文件访问权限
        set.setGeolocationEnabled(true); //设置开启定位功能
        set.setJavaScriptCanOpenWindowsAutomatically(true);  //设置JS可否开启弹出窗口权限
        set.setPluginState(WebSettings.PluginState.ON); //设置开启插件功能

        // Both clients are inner classes of this view, so they can reach webView, progressListener
        // and handleUrlLoading directly.
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());
    }

    public void addJsInterface(Object interfaceHandler) {
        webView.addJavascriptInterface(interfaceHandler, "android");
    }

    /**
     * Steps one node along the list and loads that URL with cached copies preferred, so revisiting
     * a page need not refetch it. With no next node it changes nothing and returns false.
     */
    public boolean goForward() {
        if (canGoForward()) {
            currentEntry = currentEntry.next;
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(currentEntry.url);
            return true;
        }
        return false;
    }

    private boolean canGoForward() {
        return currentEntry.next != null;
    }

    private boolean canGoBack() {
        return currentEntry.prev != null;
    }

    /**
     * Mirror of goForward toward older entries. It returns false and leaves the page alone at the
     * first entry.
     */
    public boolean goBack() {
        if (canGoBack()) {
            currentEntry = currentEntry.prev;
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(currentEntry.url);
            return true;
        }
        return false;
    }

    /**
     * Reports load progress, from 0 to 100, to the listener. Reaching 100 ends the cache-first
     * mode set by history moves. The other overrides only log and keep the default behaviour.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.logDebug("progress:" + newProgress);
            if (progressListener != null) {
                progressListener.onProgress(newProgress);
            }
            if (newProgress == 100) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Logger.logDebug("[onGeolocationPermissionsShowPrompt]:" + origin);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Logger.logDebug("onShowCustomView");
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Logger.logDebug("onHideCustomView");
            super.onHideCustomView();
        }
    }

    private void createWebView() {
        webView = new WebView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, params);
    }

    /**
     * Appends a node after the current one and makes it current. Any entries that were ahead
     * become unreachable: after A → B, back to A, then C, forward from C is impossible and B is
     * gone. Cache mode is left as it is.
     */
    public void loadNewPage(String url) {
        HistoryEntry newEntry = new HistoryEntry();
        newEntry.url = url;
        if (currentEntry != null) {
            currentEntry.next = newEntry;
            newEntry.prev = currentEntry;
        }
        currentEntry = newEntry;
        webView.loadUrl(url);
    }

    /**
     * Runs script by loading it as a javascript: URL. The prefix is added only when the text does
     * not already start with "javascript", so "alert(1)" becomes "javascript:alert(1)".
     */
    public void excuteJs(String js) {
        if (!js.startsWith("javascript")) {
            js = "javascript:" + js;
        }
        webView.loadUrl(js);
    }

    /**
     * Reloads the current entry's URL without adding a history node.
     */
    public void reload() {
        Logger.logDebug("refresh Url:" + currentEntry.url);
        webView.loadUrl(currentEntry.url);
    }

    /**
     * Gives the handler the URL, has it reparse through onUrlChanged, then lets it act. The link
     * becomes a new history entry only when the handler returns false or is absent. Always
     * returning true stops the WebView from navigating on its own, so every link passes through
     * this history.
     */
    protected boolean handleUrlLoading(WebView view, String url) {
        Logger.logDebug("hitType:" + view.getHitTestResult().getType());
        if (urlTools == null) {
            loadNewPage(url);
        } else {
            urlTools.setUrl(url);
            urlTools.onUrlChanged();
            if (!urlTools.handle(this)) {
                loadNewPage(url);
            }
        }
        return true;
    }

    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return BrowserView.this.handleUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logDebug("errorCode:" + errorCode);
            // On a load error the failing load is stopped and a bundled error page is shown. That
            // page goes straight to loadUrl, so it never enters the history.
            view.stopLoading();
            view.loadUrl("file:///android_asset/error_page.html");
        }
    }

    /**
     * Forwarded from the host screen so the WebView resumes the processing it paused in onPause.
     */
    protected void onResume() {
        webView.onResume();
    }

    protected void onPause() {
        webView.onPause();
    }

    /**
     * Detaches and destroys the WebView. webView still refers to the destroyed instance, so no
     * other method of this view should be called afterwards.
     */
    protected void destroyView() {
        removeAllViews();
        webView.removeAllViews();
        webView.destroy();
    }
}
