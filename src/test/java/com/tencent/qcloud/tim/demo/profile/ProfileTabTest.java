/*
 * Checks what the profile tab shows once logged in. It covers the user's name, account id and
 * copy-to-clipboard, and wallet visibility under both answers of the version check. It also covers
 * the rows that open other screens. The updates and collection rows both open EmptyDataActivity,
 * so the screen text, read through describe, is what tells them apart. The customer service row
 * opens a one-to-one chat with a fixed chat id.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.EmptyDataActivity;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

import org.junit.Test;

public class ProfileTabTest extends ProfileTestBase {

    @Test
    public void profileTabShowsUserCopiesIdAndShowsWallet() throws Exception {
        MainActivity main = openProfileTab();
        String userId = UserInfo.getInstance().getUserId();
        // The last four characters of the expected name match the last four digits of PHONE.
        assertEquals("用户0008", ((TextView) main.findViewById(R.id.profile_user_name_tv)).getText().toString());
        assertEquals(userId, ((TextView) main.findViewById(R.id.profile_account_id_tv)).getText().toString());
        // openProfileTab() passes walletEnabled true, so the wallet icon must be shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_wallet_iv).getVisibility());

        main.findViewById(R.id.profile_account_copy_iv).performClick();
        // Copying needs no backend, so the toast is read at once without waiting.
        assertEquals("复制成功", latestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void versionCheckSayingNoHidesWalletAndTransfer() throws Exception {
        // openProfileTab(false) makes the backend answer no to the wallet, and waits until
        // IS_SHOW_TRANSFER has flipped to false.
        MainActivity main = openProfileTab(false);
        assertEquals(View.GONE, main.findViewById(R.id.profile_wallet_iv).getVisibility());
    }

    @Test
    public void updatesCollectionAndCustomerServiceOpenTheirPages() throws Exception {
        MainActivity main = openProfileTab();
        // click returns the EmptyDataActivity started by the row; the title text checked next is
        // what identifies it.
        EmptyDataActivity updates = click(main, R.id.profile_dynamics_ll, EmptyDataActivity.class);
        assertTrue(describe(updates.getWindow().getDecorView()).contains("我的动态"));
        EmptyDataActivity collection = click(main, R.id.profile_collect_ll, EmptyDataActivity.class);
        assertTrue(describe(collection.getWindow().getDecorView()).contains("我的收藏"));

        TUIC2CChatActivity chat = click(main, R.id.profile_customer_ll, TUIC2CChatActivity.class);
        // The customer service row opens the chat with this fixed id, and its title must mention
        // customer service.
        assertEquals("10000000", chat.getIntent().getStringExtra("chatId"));
        assertTrue(describe(chat.getWindow().getDecorView()).contains("客服"));
    }
}
