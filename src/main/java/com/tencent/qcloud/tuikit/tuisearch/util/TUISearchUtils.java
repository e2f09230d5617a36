package com.tencent.qcloud.tuikit.tuisearch.util;

public class TUISearchUtils {
    /**
     * The IM conversation ID of a one-to-one chat ("c2c_" + user ID) or a group ("group_" + group ID).
     */
    public static String getConversationIdByUserId(String id, boolean isGroup) {
        return (isGroup ? "group_" : "c2c_") + id;
    }
}
