/*
 * Edits the user's own profile on the detail screen and checks that the profile tab shows the
 * saved name, slogan and gender after the main screen resumes. A second pass clears the slogan and
 * checks that its label on the tab is then hidden. The slogan TextView is looked up once and
 * reused, because the main activity instance stays the same across both passes.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;

import org.junit.Test;

public class SelfDetailTest extends ProfileTestBase {

    @Test
    public void detailPageSavesNameSloganAndGenderShownOnProfileTab() throws Exception {
        MainActivity main = openProfileTab();
        SelfDetailActivity detail = click(main, R.id.profile_detail_tv, SelfDetailActivity.class);
        EditText name = detail.findViewById(R.id.self_detail_name_et);
        // The form starts from the current profile, the same name the tab shows.
        assertEquals("用户0008", name.getText().toString());
        name.setText("小明");
        ((EditText) detail.findViewById(R.id.self_detail_slogan_et)).setText("你好世界");
        detail.findViewById(R.id.self_detail_female_rb).performClick();
        detail.findViewById(R.id.self_detail_save_tv).performClick();
        // The screen finishes only once saving succeeded; the success toast is then read.
        waitUntil(detail::isFinishing);
        assertEquals("保存成功", latestToast());

        // The tab reloads the profile on resume, so the new values appear only after this cycle.
        backToMain();
        assertEquals("小明", ((TextView) main.findViewById(R.id.profile_user_name_tv)).getText().toString());
        TextView slogan = main.findViewById(R.id.profile_user_signature_tv);
        assertEquals(View.VISIBLE, slogan.getVisibility());
        assertEquals("你好世界", slogan.getText().toString());
        ImageView sex = main.findViewById(R.id.profile_user_sex_iv);
        // getCreatedFromResId gives the drawable resource the image was loaded from, which
        // identifies the female icon.
        assertEquals(R.drawable.sex_woman, shadowOf(sex.getDrawable()).getCreatedFromResId());

        // the slogan cleared on the detail page leaves the profile tab too
        detail = click(main, R.id.profile_detail_tv, SelfDetailActivity.class);
        ((EditText) detail.findViewById(R.id.self_detail_slogan_et)).setText("");
        detail.findViewById(R.id.self_detail_save_tv).performClick();
        waitUntil(detail::isFinishing);
        backToMain();
        // An empty slogan hides the label instead of showing an empty line.
        assertEquals(View.GONE, slogan.getVisibility());
    }
}
