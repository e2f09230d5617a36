/*
 * Null-tolerant emptiness check for strings.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        // Whitespace counts as content, so " " is not empty.
        return text == null || text.isEmpty();
    }
}
