/*
 * Stand-in for the feedback SDK's reply from the app's developers. There is no feedback server
 * here, so no such reply ever arrives; the type only fills the sync callback's first list.
 */
package com.umeng.b.a;

public class e {
}
