/*
 * Holds one cache read: success is true only when content holds text read back.
 */
package com.dorrorex.pilipili.core.i;

public class CacheResult {
    public boolean success = false;
    public String content = null;
}
