/*
 * Two null-tolerant helpers: closing a cursor while swallowing any close error, and checking that
 * an activity exists and is not finishing.
 */
package com.dorrorex.pilipili.core.j;

import android.app.Activity;
import android.database.Cursor;

public class IoUtils {
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
