/*
 * Receives BrowserView's page load progress as values from 0 to 100.
 */
package com.dorrorex.pilipili.ui.component.browser;

public interface ProgressListener {
    void onProgress(int progress);
}
