/*
 * Runs the service's blocking downloadApk off the main thread, one new thread for each start
 * command.
 */
package com.dorrorex.pilipili.core.service;

class DownloadThread extends Thread {
    final DownloadService service;

    DownloadThread(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.downloadApk();
    }
}
