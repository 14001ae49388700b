/*
 * Maps a motion event action value to its constant name for logs.
 */
package com.dorrorex.pilipili.ui.util;

import android.view.MotionEvent;

public class MotionEventUtil {

    public static String actionName(int actionId) {
        // Values other than the five listed fall through to this text; for example, 5 gives
        // "Unknow:id=5".
        String res = "Unknow:id=" + actionId;
        switch (actionId) {
            case MotionEvent.ACTION_DOWN:
                res = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                res = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                res = "ACTION_UP";
                break;
            case MotionEvent.ACTION_CANCEL:
                res = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_OUTSIDE:
                res = "ACTION_OUTSIDE";
                break;
            default:
                break;
        }

        return res;
    }
}
