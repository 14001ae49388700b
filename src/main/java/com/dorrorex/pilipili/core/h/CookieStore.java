/*
 * Keeps cookie name/value pairs in a map and mirrors each pair into the cache preferences from
 * AppPrefs, so cookies last across restarts. The constructor reloads the saved pairs. parseCookie
 * reduces a header value to its pair and stores it through setCookie. toCookieString joins all
 * pairs for a request header. setCookie, clear and toCookieString run under the instance lock.
 */
package com.dorrorex.pilipili.core.h;

import com.dorrorex.pilipili.core.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class CookieStore {
    private Map<String, String> cookies = new HashMap<>();
    private AppPrefs prefs;

    public CookieStore(AppPrefs prefs) {
        this.prefs = prefs;
        load();
    }

    public String toCookieString() {
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            for (String key : cookies.keySet()) {
                // Each pair ends with "; ", so {a=1, b=2} gives "a=1; b=2; " with a trailing
                // separator, in HashMap iteration order.
                sb.append(key).append("=").append(cookies.get(key)).append("; ");
            }
        }
        return sb.toString();
    }

    public void setCookie(String name, String value) {
        synchronized (this) {
            cookies.put(name, value);
            prefs.getCachePrefs().edit().putString(name, value).apply();
        }
    }

    /**
     * Keeps only the text before the first ';' and splits it at the first '=': "sid=abc; Path=/"
     * stores name "sid" with value "abc". Input with no '=' makes indexOf return -1, and substring
     * then throws StringIndexOutOfBoundsException.
     */
    public void parseCookie(String cookie) {
        int index = cookie.indexOf(";");
        // a cookie without attributes has no ';'
        if (index >= 0) {
            cookie = cookie.substring(0, index);
        }
        index = cookie.indexOf("=");
        setCookie(cookie.substring(0, index), cookie.substring(index + 1));
    }

    public void clear() {
        synchronized (this) {
            cookies.clear();
            // Removes every entry in the cache preferences, along with the in-memory map.
            prefs.getCachePrefs().edit().clear().apply();
        }
    }

    /**
     * Reads every cache preference entry as a cookie and casts its value to String.
     */
    public void load() {
        Map<String, ?> map = prefs.getCachePrefs().getAll();
        for (String key : map.keySet()) {
            cookies.put(key, (String) map.get(key));
        }
    }
}
