/*
 * Shows an about page with the installed version and four tappable rows. Three rows open fixed web
 * pages in WebActivity, and one asks the server whether a newer build exists. onCreate binds the
 * views and sends every row's clicks to onClick, which picks the action by comparing the clicked
 * view with the stored fields. The update check sends the channel read from manifest meta-data and
 * the version name with its dots removed. A reply with an empty url means there is no update; any
 * other url is opened by the system's ACTION_VIEW handler.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.utils.DemoLog;
import com.tencent.qcloud.tim.demo.version.CheckUpdateRequest;
import com.tencent.qcloud.tim.demo.version.VersionInfo;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutUsActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = AboutUsActivity.class.getSimpleName();

    private TitleBarLayout mTitleBarLayout;
    private TextView mVersionTv;
    private View mUserProtocolLayout;
    private View mPrivacyPolicyLayout;
    private View mUpdateLayout;
    private View mChildPolicyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        mTitleBarLayout = findViewById(R.id.about_us_title_bar);
        mVersionTv = findViewById(R.id.about_us_version_tv);
        mUserProtocolLayout = findViewById(R.id.about_us_user_protocol_ll);
        mPrivacyPolicyLayout = findViewById(R.id.about_us_privacy_policy_ll);
        mUpdateLayout = findViewById(R.id.about_us_update_ll);
        mChildPolicyLayout = findViewById(R.id.about_us_child_policy_ll);
        mUserProtocolLayout.setOnClickListener(this);
        mPrivacyPolicyLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
        mChildPolicyLayout.setOnClickListener(this);

        // setupViews must run after every view field is assigned, because it writes into
        // mTitleBarLayout and mVersionTv.
        setupViews();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void setupViews() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        String title = getResources().getString(R.string.about_us);
        mTitleBarLayout.setTitle(title, ITitleBarLayout.Position.MIDDLE);
        // The title bar's left group reports its clicks to this activity, and onClick matches that
        // view to close the page.
        mTitleBarLayout.setOnLeftClickListener(this);

        // If the version lookup fails, the label is still shown, with an empty string after the
        // prefix.
        String version = getVersion();
        String versionText = "版本号：" + version;
        mVersionTv.setText(versionText);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mUserProtocolLayout) {
            gotoServiceProtocol();
        } else if (v == mPrivacyPolicyLayout) {
            gotoPrivateProtocol();
        } else if (v == mUpdateLayout) {
            checkUpdate();
        } else if (v == mChildPolicyLayout) {
            gotoChildProtocol();
        }
    }

    private void checkUpdate() {
        // Dots are stripped from the version name before it is sent, so "6.9.3" goes out as "693";
        // an empty version stays empty.
        CheckUpdateRequest request = new CheckUpdateRequest(this, getChannel(), getVersion().replace(".", ""));
        request.schedule(true, new RequestListener<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo versionInfo) {
                // An empty or null url in the reply means the installed build is current; any
                // other url goes to whatever app handles ACTION_VIEW, such as a browser.
                if (TextUtils.isEmpty(versionInfo.url)) {
                    ToastUtil.toastLongMessage("当前已经是最新版本");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(versionInfo.url));
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                ToastUtil.toastLongMessage(error.getMessage());
            }
        });
    }

    private void gotoServiceProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        // WebActivity gets the page address from the "url" extra; the three protocol pages differ
        // only in the string resource passed here.
        intent.putExtra("url", getString(R.string.user_protection));
        startActivity(intent);
    }

    private void gotoPrivateProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", getString(R.string.privacy_protection));
        startActivity(intent);
    }

    private void gotoChildProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", getString(R.string.child_protection));
        startActivity(intent);
    }

    /**
     * Opens url through the system's ACTION_VIEW handler, and FLAG_ACTIVITY_NEW_TASK starts it in
     * a new task.
     */
    private void startWebUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns the installed package's versionName, or an empty string if the package lookup
     * throws.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Opens the installed APK as a zip and takes the first entry whose name contains
     * "META-INF/channel_", with that prefix removed. For example, "META-INF/channel_store" gives
     * "store". If there is no such entry or an IOException occurs, the built-in default name is
     * returned.
     */
    private String getChannelNameFromMETA() {
        String channel = "jingchat";
        String sourceDir = getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                if (name.contains("META-INF/channel_")) {
                    channel = name.replace("META-INF/channel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            DemoLog.e(TAG, e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    DemoLog.e(TAG, e.getMessage());
                }
            }
        }
        return channel;

    }

    /**
     * Reads the "CHANNEL" string from the application's manifest meta-data. It returns an empty
     * string if the package or the meta-data bundle is missing, and whatever Bundle.getString
     * gives, null for an absent key, otherwise.
     */
    private String getChannel() {
        String channel = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                channel = appInfo.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
