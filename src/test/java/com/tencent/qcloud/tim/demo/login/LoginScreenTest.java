/*
 * Covers three login-screen features. The area-code list is saved to shared preferences on the
 * first start, so a later start can show it on the first tap. The agreement text on each screen
 * holds two links, and each opens the web page with its own url. On every screen with a password,
 * the eye icon switches the field between masked and plain text.
 */
package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tim.demo.utils.SelectAreaUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 (area code), 6 (agreement links) and 7 (show or hide a password). */
public class LoginScreenTest extends LoginTestBase {

    @Test
    public void areaListIsKeptForTheFirstTapAndPickedCodeIsShownAndSent() throws Exception {
        register(PHONE, "abc123");
        UserInfo.getInstance().cleanUserInfo();
        startLauncher();
        // The first start saves the fetched list under "list" in "sp_area_code"; waiting for an
        // 852 entry shows the list is stored.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_area_code", Context.MODE_PRIVATE);
        waitUntil(() -> sp.getString("list", "").contains("852"));
        // The next start has the list at hand: the first tap shows it at once.
        ReflectionHelpers.setStaticField(SelectAreaUtil.class, "mInstance", null);
        // With SelectAreaUtil's static instance cleared, this start builds a new one, so the
        // dialog below can only come from the stored list.
        Activity login = startLauncher();
        click(login, R.id.login_area_select_tv);
        // The dialog must already be showing right after the tap, with no wait.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getWindow().findViewById(R.id.dialog_select_area_list_lv);
        int pos = 0;
        // A linear search for the 852 row; if there is none, getItem fails past the end and so
        // does the test.
        while (((AreaCodeEntity) list.getAdapter().getItem(pos)).areaCode != 852) {
            pos++;
        }
        // Clicking the row with a null view picks it as a tap would.
        list.performItemClick(null, pos, pos);
        // The picked code shows as "+852".
        assertEquals("+852", ((TextView) login.findViewById(R.id.login_area_select_tv)).getText().toString());
        // The account is under +86, so the server finds no +852 one.
        type(login, R.id.login_phone_et, PHONE);
        type(login, R.id.login_pwd_et, "abc123");
        tick(login, R.id.login_protocol_cb);
        click(login, R.id.login_btn_tv);
        // The server answers that the number is not registered, which shows the login went out
        // under +852.
        waitUntil(() -> "该手机号未注册".equals(latestToast()));
    }

    @Test
    public void agreementLinksOpenWebPageWithTheirUrls() throws Exception {
        Activity login = startLauncher();
        click(login, R.id.login_captcha_tv);
        Activity sms = next(login, LoginCaptchaActivity.class);
        click(login, R.id.login_regist_tv);
        Activity reg = next(login, RegisterActivity.class);
        // Each row pairs a screen with its agreement view; the SMS login screen uses the same view
        // id as the login screen.
        Object[][] screens = {{login, R.id.login_agreement_tv}, {sms, R.id.login_agreement_tv},
                {reg, R.id.register_agreement_tv}};
        for (Object[] screen : screens) {
            Activity a = (Activity) screen[0];
            TextView agreement = a.findViewById((Integer) screen[1]);
            Spanned text = (Spanned) agreement.getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            // Each agreement text holds exactly two links.
            assertEquals(2, links.length);
            for (ClickableSpan link : links) {
                String phrase = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
                link.onClick(agreement);
                // getNextStartedActivity consumes the intent, so each link is checked against the
                // page it started itself.
                Intent web = shadowOf(a).getNextStartedActivity();
                assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
                // The service-agreement phrase must open user_protection, and the other link
                // privacy_protection.
                int url = phrase.equals(a.getString(R.string.jing_chat_service_agreement))
                        ? R.string.user_protection : R.string.privacy_protection;
                assertEquals(a.getString(url), web.getStringExtra("url"));
            }
        }
    }

    @Test
    public void eyeIconTogglesPasswordVisibility() throws Exception {
        Activity login = startLauncher();
        click(login, R.id.login_regist_tv);
        Activity reg = next(login, RegisterActivity.class);
        click(login, R.id.login_forget_pwd_tv);
        Activity reset = next(login, ForgetPwdActivity.class);
        // Each row holds a screen, its eye icon and its password field; the reset screen has two
        // fields.
        Object[][] eyes = {{login, R.id.login_pwd_eye_iv, R.id.login_pwd_et},
                {reg, R.id.register_pwd_eye_iv, R.id.register_pwd_et},
                {reset, R.id.reset_pwd_first_eye_iv, R.id.reset_pwd_first_et},
                {reset, R.id.reset_pwd_second_eye_iv, R.id.reset_pwd_second_et}};
        for (Object[] eye : eyes) {
            Activity a = (Activity) eye[0];
            EditText pwd = a.findViewById((Integer) eye[2]);
            // Each field starts masked; one tap shows the text, and a second tap masks it again.
            assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
            click(a, (Integer) eye[1]);
            assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            click(a, (Integer) eye[1]);
            assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }
}
