/*
 * Stand-in for the analytics SDK's agent: session start, resume and pause of a screen, and named
 * events with or without parameters. There is no analytics service here, so each call writes one
 * log line and counts the event under its name.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class f {
    private static final String TAG = "Analytics";

    /** How often each event name has been sent since the process started. */
    private static final Map<String, Integer> counts = new HashMap<>();

    /** Session start. */
    public static void d(Context context) {
        count(context, "start", null);
    }

    /** A screen comes to the front. */
    public static void b(Context context) {
        count(context, "resume", null);
    }

    /** A screen leaves the front. */
    public static void a(Context context) {
        count(context, "pause", null);
    }

    /** An event with parameters. */
    public static void a(Context context, String eventId, Map<String, String> params) {
        count(context, eventId, params);
    }

    /** An event without parameters. */
    public static void b(Context context, String eventId) {
        count(context, eventId, null);
    }

    private static synchronized void count(Context context, String name, Map<String, String> params) {
        Integer n = counts.get(name);
        n = n == null ? 1 : n + 1;
        counts.put(name, n);
        Log.d(TAG, name + " #" + n + " from " + context.getClass().getSimpleName()
                + (params == null ? "" : " " + params));
    }
}
