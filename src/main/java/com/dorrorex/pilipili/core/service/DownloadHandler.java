/*
 * Turns the download thread's status messages into notification and service actions on the main
 * thread, where the service creates this handler. A failure shows an error and stops the service.
 * Completion removes the notification, tries the install and stops the service. A progress message
 * redraws the percent text and bar of the shared notification.
 */
package com.dorrorex.pilipili.core.service;

import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dorrorex.pilipili.R;

class DownloadHandler extends Handler {
    final DownloadService service;

    DownloadHandler(DownloadService service) {
        this.service = service;
    }

    // what: -1 = download failed, 0 = download finished, 1 = progress update
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -1:
                this.service.showError("网络异常，请重试~");
                this.service.stopSelf();
                break;
            case 0:
                this.service.nm.cancel(R.layout.download_notification_layout);
                this.service.installApk();
                // Also stops the service when no 100% progress came (no Content-Length).
                this.service.stopSelf();
                break;
            case 1:
                int rate = msg.arg1;
                if (rate < 100) {
                    RemoteViews contentView = this.service.notification.contentView;
                    contentView.setTextViewText(R.id.tv_progress, rate + "%");
                    contentView.setProgressBar(R.id.progressbar, 100, rate, false);
                } else {
                    this.service.stopSelf();
                }
                this.service.nm.notify(R.layout.download_notification_layout, this.service.notification);
        }
    }
}
