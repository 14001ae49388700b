/*
 * Returns the parent of a slash-separated path, always ending in "/", after dropping one trailing
 * slash. Null or empty input, and paths with no "/", give "/".
 */
package com.dorrorex.pilipili.core.j;

import android.text.TextUtils;

public class PathUtils {
    public static String getParentPath(String path) {
        String parent = "/";
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // "/a/b/" becomes "/a/b", and the last '/' gives "/a/". For "abc" the index is -1, so
            // the substring is "", which is replaced by "/".
            int index = path.lastIndexOf("/");
            parent = path.substring(0, index + 1);
            if (TextUtils.isEmpty(parent)) {
                parent = "/";
            }
        }

        return parent;
    }
}
