/*
 * Switches a view between a hardware and a software layer.
 */
package com.dorrorex.pilipili.ui.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewUtil {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setHardwareLayer(View view, boolean hardware) {
        // Below Honeycomb the call does nothing, and false selects a software layer rather than no
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (hardware) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}
