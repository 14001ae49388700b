/*
 * Stand-in for the push SDK's result of a registration with the push service. The app reads
 * nothing from it, so it carries nothing.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
