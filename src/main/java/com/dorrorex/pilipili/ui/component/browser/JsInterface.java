/*
 * Exposes one script-callable method to pages; showToast only writes a debug log line.
 */
package com.dorrorex.pilipili.ui.component.browser;

import android.webkit.JavascriptInterface;

import com.dorrorex.pilipili.ui.util.Logger;

public class JsInterface {

    @JavascriptInterface
    public void showToast(){
        Logger.logDebug("toast message");
    }
}
