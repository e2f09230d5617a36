package com.tencent.qcloud.tim.demo;

import android.app.Application;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.util.UrlManager;

/**
 * The application: sets up the app context, the backend URLs and the stored account before any
 * screen runs.
 */
public class DemoApplication extends Application {
    private static DemoApplication sInstance;

    public static DemoApplication instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ServiceInitializer.init(this);
        UrlManager.init(this);
        UserInfo.getInstance();
    }
}
