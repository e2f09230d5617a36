package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The library's own file provider (authority "<applicationId>.timcommon.fileprovider"), so it
 * does not clash with another androidx FileProvider entry in the app's manifest.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
    }
}
