package com.dorrorex.pilipili;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorrorex.pilipili.core.CoreManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGPushManager;

import java.util.Stack;
import java.util.UUID;

/**
 * The application: sets up the image loader and the core on the main thread, and keeps the device
 * id and the stack of open activities for the rest of the app.
 */
public class PiliApplication extends Application {

    /**
     * Identifies this install to the server. It is the system's ANDROID_ID, or, where the system
     * gives none, a random id made once and kept in the "device" preferences.
     */
    public static String deviceId;

    /**
     * Open activities, the newest on top. BaseActivity pushes on create and removes on destroy;
     * readers that peek and then act hold activityLock.
     */
    public static final Stack<Activity> activityStack = new Stack<>();
    public static final Object activityLock = new Object();

    /**
     * Set first in onCreate. The static helpers below read it, so they only work once onCreate has
     * run.
     */
    private static PiliApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The device id is set before the core starts, because AppPrefs falls back to it.
        deviceId = readDeviceId(this);
        // A new application starts with no open activities.
        synchronized (activityLock) {
            activityStack.clear();
        }

        // Every displayImage call needs the loader set up; images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());

        CoreManager.init(this);
    }

    /**
     * Prefers the system's ANDROID_ID. Only when that is null or empty does it read, or make once,
     * the id kept in the "device" preferences.
     */
    private static String readDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes before returning, so the new id is stored before it is handed out.
                // A later start then reads the same id.
                prefs.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    /**
     * Writes take activityLock, the same lock the readers hold while they peek and act.
     */
    public static void pushActivity(Activity activity) {
        synchronized (activityLock) {
            activityStack.push(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activityLock) {
            activityStack.remove(activity);
        }
    }

    /**
     * Registers this device with the push service; text messages then arrive at XingePushReceiver.
     */
    public static void startPushService() {
        // Needs instance, so this must not be called before onCreate.
        XGPushManager.registerPush(instance);
    }

    /**
     * Stops push messages to this device, for example when the logged-in user changes or leaves.
     */
    public static void unregisterPush() {
        XGPushManager.unregisterPush(instance);
    }

    /**
     * The screen width in pixels, read each time so a rotation is taken into account.
     */
    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }
}
