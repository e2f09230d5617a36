/*
 * Turns a search ChatInfo into an Intent for the chat screen and starts that screen from the
 * application context.
 */
package com.tencent.qcloud.tuikit.tuisearch.classicui.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;

public class ClassicSearchUtils {
    /**
     * Opens the chat of the search hit, showing its message. A ChatInfo without an ID opens nothing.
     */
    public static void startChatActivity(ChatInfo chatInfo) {
        if (chatInfo.getId() == null) {
            return;
        }
        Context context = ServiceInitializer.getAppContext();
        Intent intent = new Intent(context, TUIC2CChatActivity.class);
        // Required because an application Context, not an Activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The group flag chooses the chat type, and chatId is then read as a group ID or a user ID
        // to match.
        intent.putExtra("chatType", chatInfo.isGroup() ? TUIC2CChatActivity.CHAT_TYPE_GROUP : TUIC2CChatActivity.CHAT_TYPE_C2C);
        intent.putExtra("chatId", chatInfo.getId());
        intent.putExtra("chatName", chatInfo.getChatName());
        // Without a locate message, the chat opens without the locateMsgId extra.
        if (chatInfo.getLocateMessage() != null) {
            intent.putExtra("locateMsgId", chatInfo.getLocateMessage().getMsgID());
        }
        context.startActivity(intent);
    }
}
