/*
 * Answers two questions about an activity: isForeground asks the system's ActivityManager whether
 * the app's process is in the foreground, and isTopActivity checks the activity against the top of
 * PiliApplication's own activity stack, holding the shared activityLock while it reads.
 */
package com.dorrorex.pilipili.core.j;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.dorrorex.pilipili.PiliApplication;

import java.util.List;

public class ActivityUtils {
    /**
     * Whether the activity's process is the foreground one.
     */
    public static boolean isForeground(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here, and the method then answers false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The process whose name equals the package name decides; its importance is
                // returned at the first match.
                if (activity.getPackageName().equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Whether the activity is the top of the application's activity stack.
     */
    public static boolean isTopActivity(Activity activity) {
        synchronized (PiliApplication.activityLock) {
            // The size check matters because peek on an empty Stack throws; holding the lock keeps
            // size and peek on the same stack.
            return PiliApplication.activityStack.size() > 0 && PiliApplication.activityStack.peek() == activity;
        }
    }
}
