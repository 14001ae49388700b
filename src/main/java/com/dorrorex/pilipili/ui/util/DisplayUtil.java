/*
 * Converts between pixels and dp or sp using the display metrics of the given context, and
 * measures text with a TextView's paint.
 */
package com.dorrorex.pilipili.ui.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class DisplayUtil {
    public static int pxToDp(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative input. At
        // density 3, 100 px gives 33.83, so 33; at density 1.5, 11 dp gives 17.0, so 17.
        return (int) (pxValue / getWithDensity(context) + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return (int) (dpValue * getWithDensity(context) + 0.5f);
    }

    /**
     * Same rounding, but with scaledDensity, which also reflects the user's font size setting.
     */
    public static int pxToSp(Context context, float pxValue) {
        return (int) (pxValue / getWithScaledDensity(context) + 0.5f);
    }
    public static int spToPx(Context context, float spValue) {
        return (int) (spValue * getWithScaledDensity(context) + 0.5f);
    }

    public static float getWithDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getWithScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float measureEllipsizedText(TextView tv, String text) {
        // Only the first 10 chars are measured, so a 25-character title is measured as its first
        // 10.
        if (text.length() > 10) {
            text = text.substring(0, 10);
        }

        return measureText(tv, text);
    }

    public static float measureText(TextView tv, String text) {
        TextPaint textPaint = tv.getPaint();
        return textPaint.measureText(text);
    }

    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * The pixel width is rounded to whole dp by pxToDp before being returned as a float.
     */
    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidth(context));
    }
}
