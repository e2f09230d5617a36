/*
 * Fills the form from the cached UserInfo singleton and saves by chaining two requests:
 * ModifyUserInfoRequest writes the edits, then GetUserInfoRequest reads the account back. The
 * screen closes only after both succeed. A failure at either step leaves it open with the error in
 * a toast, so the user can try again.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.login.GetUserInfoRequest;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

/**
 * The user's own profile: avatar and ID shown, nickname, signature and gender edited and saved
 * with ModifyUserInfoRequest, after which the stored account is read again.
 */
public class SelfDetailActivity extends BaseLightActivity {
    /**
     * Form fields, set up in onCreate and read by save().
     */
    private EditText nameEt;
    private EditText sloganEt;
    private RadioGroup genderRg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_detail_activity);
        TitleBarLayout titleBar = findViewById(R.id.self_detail_title_bar);
        titleBar.setTitle("个人资料", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.getRightIcon().setVisibility(View.GONE);
        UserInfo user = UserInfo.getInstance();
        GlideEngine.loadUserIcon((ImageView) findViewById(R.id.self_detail_avatar_iv), user.getAvatar(), 10);
        ((TextView) findViewById(R.id.self_detail_id_tv)).setText("ID：" + user.getUserId());
        nameEt = findViewById(R.id.self_detail_name_et);
        sloganEt = findViewById(R.id.self_detail_slogan_et);
        genderRg = findViewById(R.id.self_detail_gender_rg);
        nameEt.setText(user.getName());
        sloganEt.setText(user.getSlogan());
        // A stored gender of 1 selects female; any other value, including the 0 of a fresh
        // account, selects male.
        genderRg.check(user.getGender() == 1 ? R.id.self_detail_female_rb : R.id.self_detail_male_rb);
        findViewById(R.id.self_detail_save_tv).setOnClickListener(v -> save());
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void save() {
        // Maps the buttons back to numbers, female to 1 and anything else to 0, so a stored value
        // other than 0 or 1 is saved as 0.
        int gender = genderRg.getCheckedRadioButtonId() == R.id.self_detail_female_rb ? 1 : 0;
        // Name and signature are trimmed before sending, so for example "  Tom " is saved as
        // "Tom".
        new ModifyUserInfoRequest(this, null, null, gender, nameEt.getText().toString().trim(),
                sloganEt.getText().toString().trim()).schedule(true, new RequestListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The success toast and finish wait for this re-read, so the screen never
                        // closes before the account has been read back.
                        new GetUserInfoRequest(SelfDetailActivity.this).schedule(false, new RequestListener<UserInfo>() {
                            @Override
                            public void onSuccess(UserInfo user) {
                                ToastUtil.toastShortMessage("保存成功");
                                // Finishing returns to the previous screen.
                                finish();
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                ToastUtil.toastLongMessage(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // When the write itself fails, no re-read is attempted.
                        ToastUtil.toastLongMessage(e.getMessage());
                    }
                });
    }
}
