/*
 * Shows the signed-in user's profile tab and sends each tapped icon or row to another screen.
 * Views are bound once in onCreateView, and a version check runs each time the view is created.
 * The header is refilled from the UserInfo singleton on every onStart, so changes made in other
 * screens show up on return. A single onClick switches on the view id and hands off to one goto
 * helper per destination. The version check's answer decides whether the wallet icon is shown and
 * sets the shared static IS_SHOW_TRANSFER flag.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.EmptyDataActivity;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.profile.setting.SettingActivity;
import com.tencent.qcloud.tim.demo.utils.TUIUtils;
import com.tencent.qcloud.tim.demo.version.CheckVersionRequest;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

public class ProfileNewFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mSettingIv;
    private ImageView mWalletIv;
    private ShadeImageView mHeadIv;
    private TextView mNameTv;
    private ImageView mSexIv;
    private TextView mAccountIdTv;
    private ImageView mCopyIv;
    private TextView mSignatureTv;
    private ImageView mGoodsIv;
    private LinearLayout topView;

    private View mDynamicsLayout;
    private View mGroupSendLayout;
    private View mCollectLayout;
    private View mRealNameLayout;
    private View mCustomerLayout;
    private TextView mDetailTv;
    private View mAboutLayout;
    private View mShopLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment_new, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per view creation, not on every onStart, so the wallet icon and transfer flag
        // are decided once each time the view is built.
        checkVersion();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refilling here rather than once means profile edits made in the detail, setting or
        // real-name screens are visible when the user comes back.
        initData();
    }

    /**
     * Binds every header and row view and routes all their clicks to this fragment's onClick. It
     * must run before initData or checkVersion, because both write into these fields.
     */
    private void initView(View rootView) {
        // 顶部 Bar 的 View
        mSettingIv = rootView.findViewById(R.id.profile_setting_iv);
        mWalletIv = rootView.findViewById(R.id.profile_wallet_iv);
        mHeadIv = rootView.findViewById(R.id.profile_user_head_iv);
        mNameTv = rootView.findViewById(R.id.profile_user_name_tv);
        mSexIv = rootView.findViewById(R.id.profile_user_sex_iv);
        mAccountIdTv = rootView.findViewById(R.id.profile_account_id_tv);
        mCopyIv = rootView.findViewById(R.id.profile_account_copy_iv);
        mDetailTv = rootView.findViewById(R.id.profile_detail_tv);
        mSignatureTv = rootView.findViewById(R.id.profile_user_signature_tv);
        mGoodsIv = rootView.findViewById(R.id.profile_goods_iv);
        topView = rootView.findViewById(R.id.top_view);

        // 个人信息 Bar 的 View
        mDynamicsLayout = rootView.findViewById(R.id.profile_dynamics_ll);
        mGroupSendLayout = rootView.findViewById(R.id.mass_sending_assistant_ll);
        mCollectLayout = rootView.findViewById(R.id.profile_collect_ll);
        mRealNameLayout = rootView.findViewById(R.id.profile_realname_ll);
        mCustomerLayout = rootView.findViewById(R.id.profile_customer_ll);
        mAboutLayout = rootView.findViewById(R.id.profile_about_ll);
        mShopLayout = rootView.findViewById(R.id.profile_shop_ll);


        mSettingIv.setOnClickListener(this);
        mWalletIv.setOnClickListener(this);
        mCopyIv.setOnClickListener(this);
        mDetailTv.setOnClickListener(this);

        mDynamicsLayout.setOnClickListener(this);
        mGroupSendLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mRealNameLayout.setOnClickListener(this);
        mCustomerLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mShopLayout.setOnClickListener(this);
        mGoodsIv.setOnClickListener(this);
    }


    private void initData() {
        UserInfo userInfo = UserInfo.getInstance();
        System.out.println("#######userInfo###########" + userInfo.getUserId());

        String userAvatar = userInfo.getAvatar();
        // The corner radius is read in pixels from a dimension resource, so the avatar rounding
        // matches the layout on every screen density.
        int radius = getResources().getDimensionPixelSize(R.dimen.demo_profile_face_radius);
        GlideEngine.loadUserIcon(mHeadIv, userAvatar, radius);

        String userName = userInfo.getName();
        // With no display name set, the user ID is shown in its place, so the name line is not
        // left blank while an ID exists.
        if (TextUtils.isEmpty(userName)) {
            mNameTv.setText(userInfo.getUserId());
        } else {
            mNameTv.setText(userName);
        }

        mAccountIdTv.setText(userInfo.getUserId());

        // An empty slogan hides the line again, as the layout starts it.
        if (!TextUtils.isEmpty(userInfo.getSlogan())) {
            mSignatureTv.setText(userInfo.getSlogan());
            mSignatureTv.setVisibility(View.VISIBLE);
        } else {
            mSignatureTv.setVisibility(View.GONE);
        }

        // Gender 1 picks the female icon; every other value, including an unset one, falls back to
        // the male icon.
        if (userInfo.getGender() == 1) {
            mSexIv.setImageResource(R.drawable.sex_woman);
        } else {
            mSexIv.setImageResource(R.drawable.sex_man);
        }
    }


    @Override
    public void onClick(View v) {
        // Each case hands off to one helper; a view id not listed here does nothing.
        switch (v.getId()) {
            // 顶部 Bar
            case R.id.profile_setting_iv: {
                gotoSetting();
                break;
            }
            case R.id.profile_wallet_iv: {
                gotoWallet();
                break;
            }
            case R.id.profile_account_copy_iv: {
                doCopy();
                break;
            }
            case R.id.profile_detail_tv: {
                gotoDetailPage();
                break;
            }

            // 下面 info Bar
            case R.id.profile_dynamics_ll: {
                // 我的动态
                gotoEmptyPage(getString(R.string.my_updates));
                break;
            }
            case R.id.mass_sending_assistant_ll: {
                //群发助手
                Bundle bundle = new Bundle();
                // The flag tells the group-chat starter to open in group-send mode. The target
                // activity is looked up through TUIUtils by its name string rather than by class.
                bundle.putBoolean("is_group_send", true);
                TUIUtils.startActivity("StartGroupChatActivity", bundle);
                break;
            }
            case R.id.profile_collect_ll: {
                // 我的收藏
                gotoEmptyPage(getString(R.string.my_collection));
                break;
            }
            case R.id.profile_realname_ll: {
                // 实名认证
                gotoRealNamePage();
                break;
            }
            case R.id.profile_customer_ll: {
                // 联系客服
                gotoCustomerPage();
                break;
            }
            case R.id.profile_about_ll: {
                // 关于我们
                gotoAboutUsPage();
                break;
            }
            case R.id.profile_shop_ll: {
                //打开商城
                gotoWebPage("https://mall.example/shop.html");
                break;
            }
            case R.id.profile_goods_iv: {
                gotoGoodsListPage();
                break;
            }
        }
    }

    /**
     * Opens a one-to-one chat whose peer is the customer-service ID stored on the UserInfo
     * singleton, titled with the customer-service string resource.
     */
    private void gotoCustomerPage() {
        Intent intent = new Intent(getActivity(), TUIC2CChatActivity.class);
        intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_C2C);
        intent.putExtra("chatId", UserInfo.getInstance().getCustomId());
        intent.putExtra("chatName", getString(com.mengyuAhead.YunXinchat.R.string.customer_service_account));
        startActivity(intent);
    }

    private void gotoEmptyPage(String title) {
        Intent intent = new Intent(getActivity(), EmptyDataActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Copies the displayed account ID to the clipboard under the label message. The clip is set
     * even when the text is empty, but the success toast appears only for non-empty text.
     */
    private void doCopy() {

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The service can come back null, and in that case nothing is copied and no toast is
        // shown.
        if (clipboard == null) {
            return;
        }
        CharSequence text = mAccountIdTv.getText();
        ClipData clipData = ClipData.newPlainText("message", text);
        clipboard.setPrimaryClip(clipData);
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.toastShortMessage(
                    getResources().getString(com.mengyuAhead.YunXinchat.R.string.community_copy_success_tip));
        }
    }

    private void gotoSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * An authentication value of 1 counts as verified. Any other value shows a toast and sends the
     * user to the real-name form instead of the wallet.
     */
    private void gotoWallet() {
        if (UserInfo.getInstance().getAuthentication() != 1) {
            ToastUtil.toastLongMessage("请先进行实名认证");
            gotoRealNamePage();
        } else {
            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
            getActivity().startActivity(intent);
        }

    }

    private void gotoDetailPage() {
        Intent intent = new Intent(getActivity(), SelfDetailActivity.class);
        getActivity().startActivity(intent);
    }

    private void gotoAboutUsPage() {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Uses the same authentication flag to choose a screen: a verified user gets the read-only
     * details screen, and anyone else gets the form that submits verification.
     */
    private void gotoRealNamePage() {
        Intent intent;
        if (UserInfo.getInstance().getAuthentication() == 1) {
            intent = new Intent(getActivity(), RealNameAuthedActivity.class);
        } else {
            intent = new Intent(getActivity(), RealNameAuthActivity.class);
        }
        getActivity().startActivity(intent);
    }

    private void gotoGoodsListPage() {
        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
        getActivity().startActivity(intent);
    }


    /**
     * Opens the given address in the shared in-app web page, passed under the url extra.
     */
    private void gotoWebPage(String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
    }

    /**
     * Sends the channel, the compacted version and the user's phone to the server. A true answer
     * shows the wallet icon and turns transfers on, and a false one hides the icon and turns
     * transfers off.
     */
    private void checkVersion() {
        CheckVersionRequest request = new CheckVersionRequest(getActivity(), getChannel(), getVersion(),
                UserInfo.getInstance().getPhone());
        request.schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // Visibility and the static flag are set together, so the icon and the transfer
                // setting always agree after a successful check.
                mWalletIv.setVisibility(data ? View.VISIBLE : View.GONE);
                TIMCommonConstants.IS_SHOW_TRANSFER = data;
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed check turns transfers off but leaves the wallet icon as the layout or
                // an earlier answer left it.
                TIMCommonConstants.IS_SHOW_TRANSFER = false;
            }
        });
    }

    /**
     * Returns the app's versionName with every dot removed; for example, 2.10.1 becomes 2101. If
     * the lookup throws, the result stays an empty string.
     */
    private String getVersion() {
        String result = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            result = info.versionName;
        } catch (Exception e) {
        }
        return result.replace(".", "");
    }

    /**
     * Reads the CHANNEL entry from the application's manifest meta-data. The result is empty when
     * the package or the meta-data is missing, and null when meta-data exists but has no such key.
     */
    private String getChannel() {
        String channel = "";
        try {
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                channel = appInfo.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

}
