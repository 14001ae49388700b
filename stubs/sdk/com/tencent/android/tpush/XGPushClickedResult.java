/*
 * Stand-in for the push SDK's report that a push notification was clicked. The app reads
 * nothing from it, so it carries nothing.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
