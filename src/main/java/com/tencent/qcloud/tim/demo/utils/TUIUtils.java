package com.tencent.qcloud.tim.demo.utils;

import android.os.Bundle;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILoginConfig;

public class TUIUtils {
    public static TUILoginConfig getLoginConfig() {
        return new TUILoginConfig();
    }

    /**
     * Opens the app's screen of that simple name with the bundle as extras.
     */
    public static void startActivity(String activityName, Bundle param) {
        TUICore.startActivity(activityName, param);
    }
}
