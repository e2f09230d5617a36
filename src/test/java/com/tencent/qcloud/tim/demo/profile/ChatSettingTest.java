/*
 * Covers the chat settings screen, reached through the profile tab's settings icon. One test fills
 * the app cache with a known file and checks the size shown and the clear action. The other fills
 * the conversation list from 120 senders and clears it. openChatSettings chains the two clicks to
 * that screen. confirm presses the right button of the most recent dialog, so it must follow
 * directly on the click that shows the dialog.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tim.demo.profile.setting.ChatSettingActivity;
import com.tencent.qcloud.tim.demo.profile.setting.SettingActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ChatSettingTest extends ProfileTestBase {

    @Test
    public void chatSettingsShowAndClearTheLocalCache() throws Exception {
        MainActivity main = openProfileTab();
        File cache = main.getCacheDir();
        // Emptying the cache directory first makes the 2048-byte file its only content, so the
        // shown size is exactly 2048 / 1024 = 2.0KB.
        for (File f : cache.listFiles()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img.cache"))) {
            out.write(new byte[2048]);
        }
        ChatSettingActivity chat = openChatSettings(main);
        TextView size = chat.findViewById(R.id.chat_cache_size_tv);
        assertEquals("2.0KB", size.getText().toString());

        chat.findViewById(R.id.chat_clear_cookie_ll).performClick();
        confirm();
        waitUntil(() -> "清除缓存成功".equals(latestToast()));
        // After clearing, the size label is emptied rather than set to a zero size.
        assertEquals("", size.getText().toString());
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void clearingTheChatListRemovesAllConversationsAndTheListEmpties() throws Exception {
        MainActivity main = openProfileTab();
        String me = UserInfo.getInstance().getUserId();
        // Each of the 120 distinct senders gives one conversation with the signed-in user.
        for (int i = 0; i < 120; i++) {
            IMServer.sendC2CMessage("friend" + i, me, V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, "你好");
        }
        main.findViewById(R.id.main_tab_conversation).performClick();
        ListView list = main.findViewById(R.id.conversation_list_lv);
        // The test expects the list to reach exactly 100 rows although 120 conversations exist.
        waitUntil(() -> list.getAdapter().getCount() == 100);

        ChatSettingActivity chat = openChatSettings(main);
        chat.findViewById(R.id.chat_delete_history_ll).performClick();
        confirm();
        // Deletion happens asynchronously, so the adapter count is polled until it drops to zero.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("清空聊天列表成功", latestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.conversation_empty_tv).getVisibility());
        // backToMain runs the main screen through pause, stop, restart and resume; the list must
        // still be empty after that refresh.
        backToMain();
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Goes through the profile settings icon, then the chat row of the settings screen.
     */
    private static ChatSettingActivity openChatSettings(MainActivity main) {
        SettingActivity settings = click(main, R.id.profile_setting_iv, SettingActivity.class);
        return click(settings, R.id.setting_chat_ll, ChatSettingActivity.class);
    }

    /** The right ("确定") button of the confirmation dialog. */
    private static void confirm() {
        // getLatestDialog returns the most recently shown dialog, which here is the one opened by
        // the preceding click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.dialog_common_view_button_right);
        // Asserting the label first makes a changed dialog layout fail here instead of tapping the
        // wrong button.
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
    }
}
