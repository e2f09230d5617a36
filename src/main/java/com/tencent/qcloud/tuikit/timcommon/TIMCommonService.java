package com.tencent.qcloud.tuikit.timcommon;

import android.content.Context;

import com.tencent.qcloud.tuicore.ServiceInitializer;

/**
 * Entry point of the common UI library; hands out the application context.
 */
public class TIMCommonService {
    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }
}
