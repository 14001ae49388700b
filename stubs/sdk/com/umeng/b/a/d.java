/*
 * Stand-in for the feedback SDK's reply: one message in a feedback conversation.
 */
package com.umeng.b.a;

public class d {
    private final String content;

    d(String content) {
        this.content = content;
    }

    /** The reply's text. */
    public String b() {
        return content;
    }
}
