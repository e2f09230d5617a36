/*
 * Covers the real-name verification that gates the wallet. Tapping the wallet before verifying
 * opens the form with a prompt. A valid submission closes the form, and after the main screen
 * refreshes, the real-name row opens the verified page and the wallet opens. The second test
 * checks that an empty ID number is refused with a toast and a malformed one with another, while
 * the form stays open.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;

import org.junit.Test;

public class RealNameTest extends ProfileTestBase {

    @Test
    public void walletAsksForRealNameThenAuthedPageShowsItAndWalletOpens() throws Exception {
        MainActivity main = openProfileTab();
        // Before verification the wallet icon leads to the form instead of the wallet, together
        // with a prompt toast.
        RealNameAuthActivity form = click(main, R.id.profile_wallet_iv, RealNameAuthActivity.class);
        assertEquals("请先进行实名认证", latestToast());
        // An 18-character ID number whose last character is X.
        fillRealName(form, "张三", "11010519491231002X");
        form.findViewById(R.id.auth_btn_tv).performClick();
        // The form finishes itself only after a successful submission.
        waitUntil(form::isFinishing);
        // Cycling the main screen lets it reload the verification state on resume.
        backToMain();

        // Once verified, the same real-name row opens the verified page instead of the form.
        RealNameAuthedActivity authed = click(main, R.id.profile_realname_ll, RealNameAuthedActivity.class);
        assertEquals("张三", ((TextView) authed.findViewById(R.id.authed_name_tv)).getText().toString());
        assertEquals("11010519491231002X", ((TextView) authed.findViewById(R.id.authed_card_id_tv)).getText().toString());
        click(main, R.id.profile_wallet_iv, MyWalletActivity.class);
    }

    @Test
    public void realNameFormChecksFieldsAndStaysOpenWhenRejected() throws Exception {
        MainActivity main = openProfileTab();
        RealNameAuthActivity form = click(main, R.id.profile_realname_ll, RealNameAuthActivity.class);
        fillRealName(form, "张三", "");
        form.findViewById(R.id.auth_btn_tv).performClick();
        // The empty-field check answers at once, so the toast is read without waiting.
        assertEquals("请输入身份证号码", latestToast());
        fillRealName(form, "张三", "12345");
        form.findViewById(R.id.auth_btn_tv).performClick();
        // The format error is awaited with waitUntil rather than read at once.
        waitUntil(() -> "身份证号码格式不正确".equals(latestToast()));
        assertFalse(form.isFinishing());
    }
}
