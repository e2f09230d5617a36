package com.tencent.qcloud.tuikit.timcommon.server.util;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.R;

/**
 * Turns a request path into an absolute URL on the base URL chosen by baseUrlIndex (1 to 3). The
 * base URLs are a setting: the string array backend_urls, or the system property backend.url,
 * which replaces all of them.
 */
public class UrlManager {
    public static int baseUrlIndex = 1;
    private static String[] sBaseUrls = new String[0];

    /**
     * Reads the base URLs and restores the index that BaseRequest and GetUrlByLoop save.
     */
    public static void init(Context context) {
        String override = System.getProperty("backend.url");
        sBaseUrls = override != null ? new String[] {override} : context.getResources().getStringArray(R.array.backend_urls);
        baseUrlIndex = context.getSharedPreferences("sp_jingchat_global_data", Context.MODE_PRIVATE)
                .getInt("base_url_index", 1);
    }

    public static String formatUrl(String path) {
        String base = sBaseUrls[(Math.max(baseUrlIndex, 1) - 1) % sBaseUrls.length];
        return base + path;
    }
}
