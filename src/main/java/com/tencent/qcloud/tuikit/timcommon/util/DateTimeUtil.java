package com.tencent.qcloud.tuikit.timcommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /** Formats a millisecond timestamp with the pattern, in the default time zone. */
    public static String getStringFromDate(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
