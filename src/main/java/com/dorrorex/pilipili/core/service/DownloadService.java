/*
 * Downloads an update package from the URL in the start intent into a fixed file in the app's temp
 * directory, while an ongoing notification shows progress. onStartCommand posts the notification
 * and starts a DownloadThread, which calls downloadApk off the main thread. That method reports
 * through the DownloadHandler with codes -1, 0 and 1. On code 0 the handler calls installApk,
 * which launches the system installer only when the file's package name and signatures match the
 * installed app. The notification and the cancelled flag are shared between the worker thread and
 * the handler.
 */
package com.dorrorex.pilipili.core.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class DownloadService extends Service {
    /**
     * The layout id serves as the notification id for every notify and cancel, so each notify
     * replaces the notification already shown. The handler uses the same resource directly.
     */
    private static final int notificationId;
    private static final String cacheDir;
    private static final String apkPath;
    NotificationManager nm;
    Notification notification;
    private String downloadUrl;
    private int progress = 0;
    /**
     * Last percent sent to the handler, so a progress message is posted only when the percent
     * rises by at least one.
     */
    private int lastNotifiedProgress = 0;
    private Context context = this;
    /**
     * Set by showError; the download loop checks it before each read and exits once it is true.
     */
    private boolean cancelled = false;
    /**
     * Created while the service is constructed, so its messages run on the thread that built the
     * service.
     */
    private Handler handler = new DownloadHandler(this);

    static {
        notificationId = R.layout.download_notification_layout;
        // Resolved once when the class loads, so CoreManager and its prefs must be ready before
        // this service class is first used.
        cacheDir = CoreManager.getInstance().getPrefs().getTempDir().getPath();
        // getPath() never ends with a separator, so one is put before the file name.
        apkPath = cacheDir + File.separator + "update.apk";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes whatever is showing under notificationId, including an error shown by showError
        // just before the handler stops the service.
        nm.cancel(notificationId);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects an UpdateInfo under "appinfo"; a missing extra makes this throw. A restart after
        // the process was killed redelivers the same intent, so it is never null here.
        UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("appinfo");
        downloadUrl = info.downloadUrl;
        showNotification();
        (new DownloadThread(this)).start();
        // Asks the system to restart the service with the same intent if the process is killed
        // before stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so nm is set by the time showNotification uses it.
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void showNotification() {
        long when = System.currentTimeMillis();
        notification = new Notification(R.drawable.ic_launcher, "开始下载", when);
        // The ongoing flag keeps the user from swiping the notification away while the download
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, "PiliPili 正在下载...");

        notification.contentView = contentView;
        nm.notify(notificationId, notification);
    }

    final void showError(String error) {
        // Setting cancelled stops the download loop at its next check. The notification then
        // becomes dismissable, and its title line shows the error text.
        this.cancelled = true;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView.setTextViewText(R.id.name, error);
        nm.notify(notificationId, notification);
    }

    final void downloadApk() {
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();

            // HttpURLConnection returns -1 here when the server sends no Content-Length.
            int length = connection.getContentLength();
            InputStream inputStream = connection.getInputStream();

            File dir = new File(cacheDir);
            // mkdirs also creates missing parent directories; its result is not checked.
            if (!dir.exists()) dir.mkdirs();
            File apkFile = new File(apkPath);

            // Opens the fixed apkPath, replacing any earlier file at that path.
            FileOutputStream outputStream = new FileOutputStream(apkFile);

            int len = 0;
            int count = 0;
            byte[] buffer = new byte[1024];

            while (!this.cancelled) {
                len = inputStream.read(buffer);
                count += len;
                // Float division keeps small ratios from truncating to 0; for example, count
                // 1,024,000 of length 2,048,000 gives (0.5 * 100) = 50.
                progress = (int) (((float) count / (float) length) * 100);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = progress;
                // A message goes out only on a rise of one whole percent: 49 to 50 sends one,
                // while later reads that stay at 50 send none.
                if (progress >= lastNotifiedProgress + 1) {
                    handler.sendMessage(msg);
                    lastNotifiedProgress = progress;
                }
                // end of stream: the download is complete
                if (len <= 0) {
                    // Code 0 makes the handler cancel the notification, run installApk and stop
                    // the service. The break skips writing on the final read.
                    handler.sendEmptyMessage(0);
                    break;
                }
                // Writes only the len bytes just read, not the whole buffer.
                outputStream.write(buffer, 0, len);
            }

            outputStream.close();
            inputStream.close();
        } catch (MalformedURLException e) {
            // A malformed URL and any I/O error during connect, read or write both post -1, which
            // shows the error and stops the service.
            handler.sendEmptyMessage(-1);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler's thread after code 0. It returns without action when no file exists.
     * When the signature check fails, it deletes the file, so that file is never offered to the
     * installer.
     */
    final void installApk() {
        File apkfile = new File(apkPath);
        if (!apkfile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and its signature array equals the installed app's element by element in
     * order. A failed lookup of the installed package also gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
