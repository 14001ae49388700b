/*
 * Reply callback that fetchReplies passes to conversation.a: a ignores its list, while b returns
 * on null or otherwise joins each reply's b() text into a local string.
 */
package com.dorrorex.pilipili.ui.feedback;

import com.umeng.b.a.b;
import com.umeng.b.a.d;
import com.umeng.b.a.e;

import java.util.List;

class FeedbackReplyListener implements b.c {
    final FeedbackActivity activity;

    FeedbackReplyListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final List<e> devReplies) {
    }

    @Override
    public void b(final List<com.umeng.b.a.d> replies) {
        if(null == replies){
            return;
        }
        String devReply = "";
        for (d reply : replies) {
            devReply += reply.b();
        }
    }
}
