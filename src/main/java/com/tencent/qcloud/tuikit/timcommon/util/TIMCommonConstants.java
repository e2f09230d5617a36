package com.tencent.qcloud.tuikit.timcommon.util;

public class TIMCommonConstants {
    /** Whether chat offers the transfer feature; set from the backend's setting. */
    public static boolean IS_SHOW_TRANSFER = false;
}
