// Stand-in for tuicore (the real one can't be had here): turns an IM error into readable text.
package com.tencent.qcloud.tuicore.util;

public class ErrorMessageConverter {

    /** desc, or "error " + code when desc is empty. */
    public static String convertIMError(int code, String desc) {
        return desc == null || desc.isEmpty() ? "error " + code : desc;
    }
}
