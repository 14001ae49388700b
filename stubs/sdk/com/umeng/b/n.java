/*
 * Stand-in for the feedback SDK's agent: gives the app's one feedback conversation and takes the
 * user's contact details (written to the log, as there is no feedback server). The conversation
 * lives as long as the process, like the SDK's default conversation.
 */
package com.umeng.b;

import android.content.Context;
import android.util.Log;

import com.umeng.b.a.b;
import com.umeng.b.a.g;

public class n {
    private static final b conversation = new b();
    private static g userInfo;

    public n(Context context) {
    }

    /** The default conversation. */
    public b b() {
        return conversation;
    }

    /** Sets the user info that goes with the feedback. */
    public void a(g info) {
        userInfo = info;
        Log.d("Feedback", "user info " + info);
    }

    /** The user info last set, which goes with the conversation's replies (null before any). */
    public static g getUserInfo() {
        return userInfo;
    }
}
