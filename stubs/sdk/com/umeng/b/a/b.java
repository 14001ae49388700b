/*
 * Stand-in for the feedback SDK's conversation: the user's replies and their sync with the
 * feedback server. There is no feedback server here, so the replies stay in memory: a sync marks
 * the replies added since the last sync as sent and hands them to the listener, and no reply from
 * the developers ever comes back.
 */
package com.umeng.b.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {

    /** Sync callback: a gets the developers' new replies, b the user's replies just sent. */
    public interface c {
        void a(List<e> devReplies);

        void b(List<d> sentReplies);
    }

    private final List<d> sent = new ArrayList<>();
    private final List<d> pending = new ArrayList<>();

    /** Adds a user reply; it is sent by the next sync. */
    public synchronized void a(String content) {
        pending.add(new d(content));
    }

    /** Syncs: sends the pending replies and calls the listener back at once. */
    public void a(c listener) {
        List<d> justSent;
        synchronized (this) {
            justSent = new ArrayList<>(pending);
            sent.addAll(pending);
            pending.clear();
        }
        Log.d("Feedback", "sync: " + justSent.size() + " sent");
        listener.a(new ArrayList<e>());
        listener.b(justSent);
    }

    /** Every reply sent so far, oldest first. */
    public synchronized List<d> getSentReplies() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }
}
