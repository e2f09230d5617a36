package com.tencent.qcloud.tim.demo.config;

public class AppConfig {
    /**
     * The IM application ID the app logs in to.
     */
    public static final int DEMO_SDK_APPID = 1400000000;
}
